// Stand-in for the host game's DamageAPI: one hit's damage, which listeners may change.
package com.fs.starfarer.api.combat;

public interface DamageAPI {
    float getDamage();
    void setDamage(float damage);
    float getBaseDamage();
    DamageType getType();
    void setType(DamageType type);
    float getFluxComponent();
    void setFluxComponent(float fluxComponent);
    boolean isDps();
    boolean isSoftFlux();
    void setSoftFlux(boolean softFlux);
    MutableStat getModifier();
    boolean isMissile();
    float getDpsDuration();
    void setStats(MutableShipStatsAPI stats);
    float computeFluxDealt(float damageMult);
}
