// Stand-in for the host game's WeaponSpecAPI: a weapon's data.
package com.fs.starfarer.api.loading;

public interface WeaponSpecAPI {
    String getWeaponId();
    /** A ProjectileSpecAPI, or a MissileSpecAPI for a missile weapon. */
    Object getProjectileSpec();
    String getCustomPrimary();
    void setCustomPrimary(String text);
    String getCustomPrimaryHL();
    void setCustomPrimaryHL(String highlights);
    String getCustomAncillary();
    void setCustomAncillary(String text);
    String getCustomAncillaryHL();
    void setCustomAncillaryHL(String highlights);
}
