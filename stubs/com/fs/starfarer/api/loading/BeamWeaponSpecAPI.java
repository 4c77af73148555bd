// Stand-in for the host game's BeamWeaponSpecAPI: the data of a beam weapon.
package com.fs.starfarer.api.loading;

public interface BeamWeaponSpecAPI extends WeaponSpecAPI {
    boolean isBurstBeam();
    float getBurstDuration();
    float getChargeupTime();
    float getChargedownTime();
    void setChargedownTime(float chargedownTime);
    float getBurstCooldown();
    void setBurstCooldown(float burstCooldown);
    boolean isSkipIdleFrameIfZeroBurstDelay();
}
