// Stand-in for the host game's WeaponSpecAPI: a weapon's data.
package com.fs.starfarer.api.loading;

public interface WeaponSpecAPI {
    String getWeaponId();
    String getCustomPrimary();
    void setCustomPrimary(String text);
    String getCustomPrimaryHL();
    void setCustomPrimaryHL(String highlights);
    String getCustomAncillary();
    void setCustomAncillary(String text);
    String getCustomAncillaryHL();
    void setCustomAncillaryHL(String highlights);
    java.util.EnumSet<com.fs.starfarer.api.combat.WeaponAPI.AIHints> getAIHints();
    DerivedWeaponStatsAPI getDerivedStats();
    float getMaxRange();
    void setMaxRange(float range);
    /** A ProjectileSpecAPI, or a MissileSpecAPI for a missile weapon. */
    Object getProjectileSpec();
}
