// Stand-in for the host game's WeaponSpecAPI: a weapon's data.
package com.fs.starfarer.api.loading;

public interface WeaponSpecAPI {
    String getWeaponId();
    java.util.EnumSet<com.fs.starfarer.api.combat.WeaponAPI.AIHints> getAIHints();
    DerivedWeaponStatsAPI getDerivedStats();
}
