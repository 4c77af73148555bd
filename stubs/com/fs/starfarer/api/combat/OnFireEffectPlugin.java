// Stand-in for the host game's OnFireEffectPlugin: a weapon effect the host calls when the weapon fires.
package com.fs.starfarer.api.combat;

public interface OnFireEffectPlugin {
    void onFire(DamagingProjectileAPI projectile, WeaponAPI weapon, CombatEngineAPI engine);
}
