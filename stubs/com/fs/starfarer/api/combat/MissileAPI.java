// Stand-in for the host game's MissileAPI.
package com.fs.starfarer.api.combat;

public interface MissileAPI extends DamagingProjectileAPI {
    boolean isGuided();
    boolean isFizzling();
    float getMaxSpeed();
    ShipEngineControllerAPI getEngineController();
    void setDestroyedExplosionColorOverride(java.awt.Color color);
}
