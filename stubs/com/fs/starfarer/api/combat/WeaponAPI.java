// Stand-in for the host game's WeaponAPI: one mounted weapon.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.WeaponSpecAPI;
import org.lwjgl.util.vector.Vector2f;

public interface WeaponAPI {
    enum WeaponType { BALLISTIC, ENERGY, MISSILE, LAUNCH_BAY, UNIVERSAL, HYBRID, SYNERGY, COMPOSITE, BUILT_IN, DECORATIVE, SYSTEM, STATION_MODULE }
    enum AIHints { PD, PD_ONLY, PD_ALSO, STRIKE, USE_VS_FRIGATES, ANTI_FTR, DO_NOT_AIM }

    String getId();
    String getDisplayName();
    ShipAPI getShip();
    WeaponType getType();
    WeaponSpecAPI getSpec();
    DamageAPI getDamage();
    Vector2f getLocation();
    float getCurrAngle();
    void setCurrAngle(float angle);
    float getArc();
    float getRange();
    boolean isFiring();
    boolean isBeam();
    boolean isBurstBeam();
    boolean isDecorative();
    boolean isDisabled();
    boolean isPermanentlyDisabled();
    boolean usesAmmo();
    int getAmmo();
    void setAmmo(int ammo);
    int getMaxAmmo();
    float getCooldown();
    float getCooldownRemaining();
    void setRemainingCooldownTo(float value);
    float getRefireDelay();
    void setRefireDelay(float delay);
    void ensureClonedSpec();
    void setForceNoFireOneFrame(boolean value);
    boolean isInBurst();
    float getBurstFireTimeRemaining();
    float getChargeLevel();
    com.fs.starfarer.api.loading.DerivedWeaponStatsAPI getDerivedStats();
    WeaponSlotAPI getSlot();
    java.util.List<BeamAPI> getBeams();
    Vector2f getFirePoint(int index);
}
