// Stand-in for the host game's ProjectileWeaponSpecAPI: the data of a weapon that fires projectiles.
package com.fs.starfarer.api.loading;

public interface ProjectileWeaponSpecAPI extends WeaponSpecAPI {
    float getRefireDelay();
    void setRefireDelay(float refireDelay);
    int getBurstSize();
    float getBurstDelay();
}
