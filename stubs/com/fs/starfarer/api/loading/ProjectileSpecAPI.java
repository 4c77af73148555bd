// Stand-in for the host game's ProjectileSpecAPI.
package com.fs.starfarer.api.loading;

public interface ProjectileSpecAPI {
    String getId();
    BehaviorSpecAPI getBehaviorSpec();
    float getMoveSpeed(com.fs.starfarer.api.combat.MutableShipStatsAPI stats, com.fs.starfarer.api.combat.WeaponAPI weapon);
}
