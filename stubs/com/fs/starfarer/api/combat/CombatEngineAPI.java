// Stand-in for the host game's CombatEngineAPI: the battle.
package com.fs.starfarer.api.combat;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import org.lwjgl.util.vector.Vector2f;

public interface CombatEngineAPI {
    List<ShipAPI> getShips();
    List<MissileAPI> getMissiles();
    List<DamagingProjectileAPI> getProjectiles();
    List<CombatEntityAPI> getAsteroids();
    Map<String, Object> getCustomData();
    boolean isPaused();
    float getElapsedInLastFrame();
    float getTotalElapsedTime(boolean includePaused);
    MutableStat getTimeMult();
    ShipAPI getPlayerShip();
    ViewportAPI getViewport();
    void addPlugin(EveryFrameCombatPlugin plugin);
    void removePlugin(EveryFrameCombatPlugin plugin);
    CombatEntityAPI addLayeredRenderingPlugin(CombatLayeredRenderingPlugin plugin);
    boolean isEntityInPlay(CombatEntityAPI entity);
    void removeEntity(CombatEntityAPI entity);
    void applyDamage(CombatEntityAPI target, Vector2f point, float damageAmount, DamageType damageType, float empAmount,
                     boolean bypassShields, boolean dealsSoftFlux, Object source);
    void applyDamage(CombatEntityAPI target, Vector2f point, float damageAmount, DamageType damageType, float empAmount,
                     boolean bypassShields, boolean dealsSoftFlux, Object source, boolean playSound);
    void applyDamage(Object damageParam, CombatEntityAPI target, Vector2f point, float damageAmount, DamageType damageType,
                     float empAmount, boolean bypassShields, boolean dealsSoftFlux, Object source, boolean playSound);
    void maintainStatusForPlayerShip(Object key, String spriteName, String title, String data, boolean isDebuff);
    void addFloatingText(Vector2f location, String text, float size, Color color, CombatEntityAPI attachedTo,
                         float flashFrequency, float flashDuration);
    CombatEntityAPI spawnProjectile(ShipAPI ship, WeaponAPI weapon, String weaponId, Vector2f point, float angle,
                                    Vector2f shipVelocity);
    void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color);
    void addSmoothParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color);
    void addNegativeParticle(Vector2f loc, Vector2f vel, float size, float rampUpFraction, float duration, Color color);
    EmpArcEntityAPI spawnEmpArcVisual(Vector2f from, CombatEntityAPI fromAnchor, Vector2f to, CombatEntityAPI toAnchor,
                                      float thickness, Color fringe, Color core, EmpArcEntityAPI.EmpArcParams params);
    EmpArcEntityAPI spawnEmpArcVisual(Vector2f from, CombatEntityAPI fromAnchor, Vector2f to, CombatEntityAPI toAnchor,
                                      float thickness, Color fringe, Color core);
    void addFloatingDamageText(Vector2f location, float damage, Color color, CombatEntityAPI attachedTo,
                               CombatEntityAPI source);
}
