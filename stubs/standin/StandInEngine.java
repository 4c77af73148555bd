// The plain in-memory host's combat engine. Per frame it advances each ship's hullmods, systems (stats scripts)
// and system AI, its advanceable listeners, the combat plugins and layered plugins; moves entities by their
// velocity; and lands a projectile that touches a ship (damage, then its on-hit effect). applyDamage calls the
// ship's damage listeners, then takes the damage off shield (as flux) or hull. Nothing is drawn.
package standin;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.CombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier;
import com.fs.starfarer.api.combat.listeners.DamageListener;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.lwjgl.util.vector.Vector2f;

public class StandInEngine implements CombatEngineAPI {
    /** One hit as it landed, for the example to print. */
    public static class Hit implements ApplyDamageResultAPI {
        public final CombatEntityAPI target;
        public final Object source;
        public final boolean shieldHit;
        public float damageToHull;
        public float damageToShields;
        public float empDamage;

        Hit(CombatEntityAPI target, Object source, boolean shieldHit) {
            this.target = target;
            this.source = source;
            this.shieldHit = shieldHit;
        }

        @Override public float getDamageToHull() { return damageToHull; }
        /**
         * Armor damage is always reported as zero here, while the game reports what a hit takes
         * off the armor grid.
         */
        @Override public float getTotalDamageToArmor() { return 0f; }
        @Override public float getDamageToShields() { return damageToShields; }
        @Override public float getEmpDamage() { return empDamage; }
    }

    public final List<ShipAPI> ships = new ArrayList<>();
    public final List<MissileAPI> missiles = new ArrayList<>();
    public final List<DamagingProjectileAPI> projectiles = new ArrayList<>();
    public final List<CombatEntityAPI> asteroids = new ArrayList<>();
    public final List<EveryFrameCombatPlugin> plugins = new ArrayList<>();
    public final List<CombatLayeredRenderingPlugin> layeredPlugins = new ArrayList<>();
    public final Map<String, Object> customData = new HashMap<>();
    public final List<Hit> hits = new ArrayList<>();
    public final List<String> floatingTexts = new ArrayList<>();
    /** The player ship's status lines by key: title and data. */
    public final Map<Object, String> playerStatus = new LinkedHashMap<>();
    public final MutableStat timeMult = new MutableStat(1f);
    public ShipAPI playerShip;
    public boolean paused;
    private float elapsedInLastFrame;
    private float totalElapsed;

    /** Puts a ship in play as the game does: hullmod effects before and after creation, then its system AI. */
    public void addShip(StandInShip ship) {
        for (Map.Entry<String, BaseHullMod> mod : ship.hullmods.entrySet()) {
            mod.getValue().applyEffectsBeforeShipCreation(ship.getHullSize(), ship.stats, mod.getKey());
        }
        for (Map.Entry<String, BaseHullMod> mod : ship.hullmods.entrySet()) {
            mod.getValue().applyEffectsAfterShipCreation(ship, mod.getKey());
        }
        ships.add(ship);
        if (ship.systemAI != null) ship.systemAI.init(ship, ship.system != null ? ship.system : ship.phaseCloak, ship.aiFlags, this);
    }

    public void addProjectile(DamagingProjectileAPI projectile) {
        if (projectile instanceof MissileAPI) missiles.add((MissileAPI) projectile);
        projectiles.add(projectile);
    }

    @Override public List<ShipAPI> getShips() { return ships; }
    @Override public List<MissileAPI> getMissiles() { return missiles; }
    @Override public List<DamagingProjectileAPI> getProjectiles() { return projectiles; }
    @Override public List<CombatEntityAPI> getAsteroids() { return asteroids; }
    @Override public Map<String, Object> getCustomData() { return customData; }
    @Override public boolean isPaused() { return paused; }
    @Override public float getElapsedInLastFrame() { return elapsedInLastFrame; }
    /**
     * The includePaused flag is ignored: the total sums every advanced frame, whereas the game can
     * leave paused time out.
     */
    @Override public float getTotalElapsedTime(boolean includePaused) { return totalElapsed; }
    @Override public MutableStat getTimeMult() { return timeMult; }
    @Override public ShipAPI getPlayerShip() { return playerShip; }
    /**
     * Every point counts as near the view here, unlike the game, where this tests against the
     * visible area of the screen.
     */
    @Override public ViewportAPI getViewport() { return (location, distance) -> true; }

    @Override
    public void addPlugin(EveryFrameCombatPlugin plugin) {
        plugins.add(plugin);
        plugin.init(this);
    }

    @Override public void removePlugin(EveryFrameCombatPlugin plugin) { plugins.remove(plugin); }

    @Override
    public CombatEntityAPI addLayeredRenderingPlugin(CombatLayeredRenderingPlugin plugin) {
        layeredPlugins.add(plugin);
        StandInCombatEntity entity = new StandInCombatEntity();
        layeredEntities.put(entity, plugin);
        plugin.init(entity);
        return entity;
    }

    @Override
    public boolean isEntityInPlay(CombatEntityAPI entity) {
        return ships.contains(entity) || projectiles.contains(entity) || asteroids.contains(entity);
    }

    @Override
    public void removeEntity(CombatEntityAPI entity) {
        ships.remove(entity);
        projectiles.remove(entity);
        missiles.remove(entity);
        asteroids.remove(entity);
        CombatLayeredRenderingPlugin layered = layeredEntities.remove(entity);
        if (layered != null) layeredPlugins.remove(layered);
        if (entity instanceof StandInProjectile) ((StandInProjectile) entity).expired = true;
    }

    @Override
    public void applyDamage(CombatEntityAPI target, Vector2f point, float damageAmount, DamageType damageType,
                            float empAmount, boolean bypassShields, boolean dealsSoftFlux, Object source) {
        applyDamage(null, target, point, damageAmount, damageType, empAmount, bypassShields, dealsSoftFlux, source, true);
    }

    @Override
    public void applyDamage(CombatEntityAPI target, Vector2f point, float damageAmount, DamageType damageType,
                            float empAmount, boolean bypassShields, boolean dealsSoftFlux, Object source, boolean playSound) {
        applyDamage(null, target, point, damageAmount, damageType, empAmount, bypassShields, dealsSoftFlux, source, playSound);
    }

    @Override
    public void applyDamage(Object param, CombatEntityAPI target, Vector2f point, float damageAmount, DamageType damageType,
                            float empAmount, boolean bypassShields, boolean dealsSoftFlux, Object source, boolean playSound) {
        land(param, target, point, new StandInDamage(damageAmount, damageType, dealsSoftFlux, false), empAmount,
                bypassShields, source);
    }

    /**
     * Lands one hit: the source ship's damage-dealt modifiers, the target's damage-taken modifiers, then shield
     * (flux) or hull, then the target's damage listeners.
     */
    public Hit land(Object param, CombatEntityAPI target, Vector2f point, StandInDamage damage, float emp,
                    boolean bypassShields, Object source) {
        boolean shieldHit = !bypassShields && target.getShield() != null && target.getShield().isWithinArc(point);
        if (source instanceof ShipAPI) {
            for (DamageDealtModifier m : ((ShipAPI) source).getListeners(DamageDealtModifier.class)) {
                m.modifyDamageDealt(param, target, damage, point, shieldHit);
            }
        }
        Hit hit = new Hit(target, source, shieldHit);
        if (target instanceof StandInShip) {
            StandInShip ship = (StandInShip) target;
            for (DamageTakenModifier m : ship.getListeners(DamageTakenModifier.class)) {
                m.modifyDamageTaken(param, target, damage, point, shieldHit);
            }
            // Damage type plays no part here, while the game scales damage by type against
            // shields, armor and hull (kinetic deals double to shields, for one).
            float amount = damage.getDamage() * damage.getModifier().getModifiedValue();
            if (shieldHit) {
                hit.damageToShields = amount * ship.shield.fluxPerPointOfDamage
                        * ship.stats.shieldDamageTakenMult.getModifiedValue();
                ship.flux.increaseFlux(hit.damageToShields, !damage.isSoftFlux());
            } else {
                // Armor is one fixed rating that hits never wear down, unlike the game's armor
                // grid, which each hit depletes where it lands.
                float armor = ship.armorRating;
                float armorFactor = armor <= 0f ? 1f : Math.max(0.15f, amount / (amount + armor));
                hit.damageToHull = Math.min(ship.hitpoints,
                        amount * armorFactor * ship.stats.hullDamageTakenMult.getModifiedValue());
                ship.hitpoints -= hit.damageToHull;
                hit.empDamage = emp * ship.stats.empDamageTakenMult.getModifiedValue();
                if (ship.hitpoints <= 0f) ship.destroy();
            }
            for (DamageListener l : ship.getListeners(DamageListener.class)) l.reportDamageApplied(source, target, hit);
        } else {
            hit.damageToHull = damage.getDamage();
            target.setHitpoints(target.getHitpoints() - hit.damageToHull);
            if (target.getHitpoints() <= 0f) removeEntity(target);
        }
        hits.add(hit);
        return hit;
    }

    @Override
    public void maintainStatusForPlayerShip(Object key, String spriteName, String title, String data, boolean isDebuff) {
        // The sprite and debuff flag are ignored and entries stay until replaced, whereas in the
        // game a status shows only while it is maintained each frame.
        playerStatus.put(key, title + ": " + data);
    }

    @Override
    public void addFloatingText(Vector2f location, String text, float size, Color color, CombatEntityAPI attachedTo,
                                float flashFrequency, float flashDuration) {
        floatingTexts.add(text);
    }

    /** A round from the weapon spec's projectile or missile data when the settings hold it, else a plain round of the weapon's damage at 800 su/s. */
    @Override
    public CombatEntityAPI spawnProjectile(ShipAPI ship, WeaponAPI weapon, String weaponId, Vector2f point, float angle,
                                           Vector2f shipVelocity) {
        Object spec = projectileSpecOf(weaponId);
        StandInProjectile projectile;
        float speed;
        if (spec instanceof StandInMissileSpec) {
            StandInMissileSpec m = (StandInMissileSpec) spec;
            StandInMissile missile = new StandInMissile(weaponId, ship, weapon, m.damage, m.damageType);
            missile.collisionRadius = m.getHullSpec().getCollisionRadius();
            missile.maxSpeed = m.maxSpeed;
            speed = m.maxSpeed;
            projectile = missile;
        } else if (spec != null) {
            StandInProjectileSpec p = (StandInProjectileSpec) spec;
            projectile = new StandInProjectile(p.getId(), ship, weapon, p.damage, p.damageType);
            projectile.spec = p;
            projectile.onHitEffect = p.onHitEffect;
            projectile.collisionRadius = p.collisionRadius;
            speed = p.getMoveSpeed(ship == null ? null : ship.getMutableStats(), weapon);
        } else {
            float damage = weapon != null ? weapon.getDamage().getDamage() : 100f;
            DamageType type = weapon != null ? weapon.getDamage().getType() : DamageType.ENERGY;
            projectile = new StandInProjectile(weaponId, ship, weapon, damage, type);
            speed = 800f;
        }
        projectile.location.set(point);
        projectile.facing = angle;
        projectile.moveSpeed = speed;
        double rad = Math.toRadians(angle);
        projectile.velocity.set((float) Math.cos(rad) * speed, (float) Math.sin(rad) * speed);
        if (shipVelocity != null) Vector2f.add(projectile.velocity, shipVelocity, projectile.velocity);
        if (weapon != null) projectile.range = weapon.getRange();
        addProjectile(projectile);
        return projectile;
    }

    /** One combat frame of the given length. */
    public void advance(float amount) {
        // The engine's time multiplier is never applied: each frame runs with the amount as given,
        // while in the game it scales how fast combat time passes.
        elapsedInLastFrame = amount;
        totalElapsed += amount;
        for (ShipAPI s : new ArrayList<>(ships)) {
            StandInShip ship = (StandInShip) s;
            ship.blocked.clear();
            for (BaseHullMod mod : new ArrayList<>(ship.hullmods.values())) mod.advanceInCombat(ship, amount);
            if (ship.system != null) ship.system.advance(amount);
            if (ship.phaseCloak != null) ship.phaseCloak.advance(amount);
            if (ship.systemAI != null && ship.isAlive()) ship.systemAI.advance(amount, null, null, ship.shipTarget);
            for (AdvanceableListener l : ship.getListeners(AdvanceableListener.class)) l.advance(amount);
            advanceWeaponEffects(ship, amount);
            ship.aiFlags.advance(amount);
            ship.flux.advance(amount);
        }
        // Plugins always get an empty input event list here, while the game passes the frame's
        // input events.
        for (EveryFrameCombatPlugin plugin : new ArrayList<>(plugins)) plugin.advance(amount, Collections.emptyList());
        for (CombatLayeredRenderingPlugin plugin : new ArrayList<>(layeredPlugins)) {
            plugin.advance(amount);
            if (plugin.isExpired()) {
                plugin.cleanup();
                layeredPlugins.remove(plugin);
            }
        }
        List<CombatEntityAPI> moving = new ArrayList<>(ships);
        moving.addAll(projectiles);
        for (CombatEntityAPI entity : moving) {
            entity.getLocation().x += entity.getVelocity().x * amount;
            entity.getLocation().y += entity.getVelocity().y * amount;
            entity.setFacing(entity.getFacing() + entity.getAngularVelocity() * amount);
        }
        for (DamagingProjectileAPI p : new ArrayList<>(projectiles)) landIfTouching((StandInProjectile) p, amount);
        collideShips();
    }

    private void landIfTouching(StandInProjectile projectile, float amount) {
        projectile.elapsed += amount;
        float speed = projectile.velocity.length();
        if (speed > 0f && projectile.elapsed * speed > projectile.range) {
            removeEntity(projectile);
            return;
        }
        for (ShipAPI ship : new ArrayList<>(ships)) {
            if (ship.getOwner() == projectile.owner || !ship.isAlive() || ship.isPhased()) continue;
            float dx = ship.getLocation().x - projectile.location.x;
            float dy = ship.getLocation().y - projectile.location.y;
            // Hits are tested against collision circles only, not against the ship's exact bounds
            // as in the game.
            float reach = ship.getCollisionRadius() + projectile.collisionRadius;
            if (dx * dx + dy * dy > reach * reach) continue;
            Vector2f point = new Vector2f(projectile.location);
            boolean shieldHit = ship.getShield() != null && ship.getShield().isWithinArc(point);
            Hit hit = land(projectile, ship, point, projectile.damage, 0f, false, projectile.source);
            projectile.didDamage = true;
            removeEntity(projectile);
            if (projectile.onHitEffect != null) {
                projectile.onHitEffect.onHit(projectile, ship, point, shieldHit, hit, this);
            }
            return;
        }
    }

    /** Each weapon's every-frame effect, as the host runs them with the ship. */
    private void advanceWeaponEffects(StandInShip ship, float amount) {
        for (WeaponAPI w : new ArrayList<>(ship.weapons)) {
            if (w instanceof StandInWeapon && ((StandInWeapon) w).everyFrameEffect != null) {
                ((StandInWeapon) w).everyFrameEffect.advance(amount, this, w);
            }
        }
    }

    /** The particles asked for, by kind ("hit", "smooth", "negative"), for the example to count; none is drawn. */
    public final List<String> particles = new ArrayList<>();

    @Override
    public void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) {
        particles.add("hit");
    }

    @Override
    public void addSmoothParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) {
        particles.add("smooth");
    }

    @Override
    public void addNegativeParticle(Vector2f loc, Vector2f vel, float size, float rampUpFraction, float duration, Color color) {
        particles.add("negative");
    }

    /**
     * Two ships that touch while closing collide as the host reports it: each takes kinetic damage from the
     * other with no damage parameter (closing speed times the other's mass, over 5000), at the contact point,
     * and their closing speed is shared out by mass, so they hit once.
     */
    private void collideShips() {
        for (int i = 0; i < ships.size(); i++) for (int j = i + 1; j < ships.size(); j++) {
            StandInShip a = (StandInShip) ships.get(i), b = (StandInShip) ships.get(j);
            Vector2f n = Vector2f.sub(b.location, a.location, null);
            float distance = n.length();
            if (!a.isAlive() || !b.isAlive() || a.isPhased() || b.isPhased() || distance <= 0f
                    || distance > a.collisionRadius + b.collisionRadius) continue;
            n.scale(1f / distance);
            float closing = Vector2f.dot(Vector2f.sub(a.velocity, b.velocity, null), n);
            if (closing <= 0f) continue;
            float share = closing / (a.mass + b.mass);
            a.velocity.translate(-n.x * share * b.mass, -n.y * share * b.mass);
            b.velocity.translate(n.x * share * a.mass, n.y * share * a.mass);
            Vector2f point = new Vector2f(a.location.x + n.x * a.collisionRadius, a.location.y + n.y * a.collisionRadius);
            land(null, b, point, new StandInDamage(closing * a.mass / 5000f, DamageType.KINETIC, false, false), 0f, false, a);
            land(null, a, point, new StandInDamage(closing * b.mass / 5000f, DamageType.KINETIC, false, false), 0f, false, b);
        }
    }

    /** The entity each layered rendering plugin rides on; removing the entity removes its plugin, as the host does. */
    public final Map<CombatEntityAPI, CombatLayeredRenderingPlugin> layeredEntities = new HashMap<>();
    /** Every EMP arc visual spawned, in order. */
    public final List<StandInEmpArc> empArcs = new ArrayList<>();

    @Override
    public com.fs.starfarer.api.combat.EmpArcEntityAPI spawnEmpArcVisual(Vector2f from, CombatEntityAPI fromAnchor, Vector2f to,
            CombatEntityAPI toAnchor, float thickness, Color fringe, Color core,
            com.fs.starfarer.api.combat.EmpArcEntityAPI.EmpArcParams params) {
        StandInEmpArc arc = new StandInEmpArc(from, to, toAnchor, thickness, fringe, core, params);
        empArcs.add(arc);
        return arc;
    }

    @Override
    public com.fs.starfarer.api.combat.EmpArcEntityAPI spawnEmpArcVisual(Vector2f from, CombatEntityAPI fromAnchor, Vector2f to,
                                                                         CombatEntityAPI toAnchor, float thickness, Color fringe, Color core) {
        return spawnEmpArcVisual(from, fromAnchor, to, toAnchor, thickness, fringe, core, null);
    }

    @Override
    public void addFloatingDamageText(Vector2f location, float damage, Color color, CombatEntityAPI attachedTo,
                                      CombatEntityAPI source) {
        floatingTexts.add(String.valueOf(Math.round(damage)));
    }

    /** The projectile data of a weapon spec the settings hold, or null. */
    private Object projectileSpecOf(String weaponId) {
        com.fs.starfarer.api.SettingsAPI settings = com.fs.starfarer.api.Global.getSettings();
        com.fs.starfarer.api.loading.WeaponSpecAPI spec = settings == null ? null : settings.getWeaponSpec(weaponId);
        return spec == null ? null : spec.getProjectileSpec();
    }

    /** The weapon fires one round, as the game does: spawned from its spec along its angle, then its on-fire effect. */
    public DamagingProjectileAPI fire(StandInWeapon weapon) {
        DamagingProjectileAPI round = (DamagingProjectileAPI) spawnProjectile(weapon.getShip(), weapon, weapon.getId(),
                weapon.getLocation(), weapon.getCurrAngle(), weapon.getShip().getVelocity());
        if (weapon.onFireEffect != null) weapon.onFireEffect.onFire(round, weapon, this);
        return round;
    }
}
