// Stand-in for the host game's WeaponRangeModifier: a ship listener that changes its weapons' range.
package com.fs.starfarer.api.combat.listeners;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

public interface WeaponRangeModifier {
    float getWeaponRangePercentMod(ShipAPI ship, WeaponAPI weapon);
    float getWeaponRangeMultMod(ShipAPI ship, WeaponAPI weapon);
    float getWeaponRangeFlatMod(ShipAPI ship, WeaponAPI weapon);
}
