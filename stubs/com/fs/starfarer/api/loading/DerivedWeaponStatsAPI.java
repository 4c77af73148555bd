// Stand-in for the host game's DerivedWeaponStatsAPI: figures the host derives from a weapon's data.
package com.fs.starfarer.api.loading;

public interface DerivedWeaponStatsAPI {
    float getBurstDamage();
    float getDps();
}
