// Stand-in for the host game's DamagingProjectileAPI: a projectile or missile in flight.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.ProjectileSpecAPI;

public interface DamagingProjectileAPI extends CombatEntityAPI {
    float getDamageAmount();
    void setDamageAmount(float damage);
    float getBaseDamageAmount();
    DamageAPI getDamage();
    DamageType getDamageType();
    ShipAPI getSource();
    void setSource(ShipAPI source);
    WeaponAPI getWeapon();
    String getProjectileSpecId();
    ProjectileSpecAPI getProjectileSpec();
    boolean isExpired();
    boolean isFading();
    boolean didDamage();
    float getElapsed();
    float getMoveSpeed();
    com.fs.starfarer.api.loading.DamagingExplosionSpec getExplosionSpecIfExplosion();
}
