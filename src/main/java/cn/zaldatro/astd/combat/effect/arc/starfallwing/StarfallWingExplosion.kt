/*
 * Resolves a Starfall Wing shuttle's area blast. It finds hostile ships and missiles within the
 * shuttle type's radius, picks a hit point and decides whether shields are bypassed, applies
 * linearly falling damage and reports each hit for attribution. It then plays the sound, scatters
 * flares and draws the visuals. For flares, StarfallWingFlarePlacement pushes the spawn point past
 * the directly hit target and every ship sharing its station root.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import cn.zaldatro.astd.api.AstdLog
import cn.zaldatro.astd.impl.combat.DcrDamageAttribution
import cn.zaldatro.astd.impl.combat.ExplosionStrikeImpl
import cn.zaldatro.astd.impl.combat.LinearExplosionFalloffImpl
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CollisionClass
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import com.fs.starfarer.api.combat.MissileAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.loading.MissileSpecAPI
import kotlin.random.Random
import org.lazywizard.lazylib.CollisionUtils
import org.lazywizard.lazylib.MathUtils
import org.lazywizard.lazylib.combat.CombatUtils
import org.lwjgl.util.vector.Vector2f

internal object StarfallWingExplosion {
    /**
     * The entity passed as directTarget gets no area damage here. When present, it also supplies
     * the sound and flare velocity and triggers hull-clearing flare placement.
     */
    fun explode(
        engine: CombatEngineAPI,
        projectile: DamagingProjectileAPI,
        shot: StarfallWingShot,
        location: Vector2f,
        damage: Float,
        directTarget: CombatEntityAPI? = null
    ) {
        val source = projectile.source
        // This is null when the projectile has no source ship.
        val damageParam = source?.let { StarfallWingDamage(it.mutableStats) }
        val radius = shot.type.radius
        val falloff = LinearExplosionFalloffImpl(0f, 0f)
        CombatUtils.getEntitiesWithinRange(location, radius)
            .filter { it !== directTarget && it.owner != projectile.owner && it.owner != 100 }
            .filter { it is ShipAPI || it is MissileAPI }
            .filterNot { (it is ShipAPI && (it.isHulk || it.isPhased)) || (it is MissileAPI && it.isExpired) }
            .forEach { target ->
                val hitShip = target as? ShipAPI
                // Only ships are tested for shield cover, so missiles are hit at the blast centre.
                // An unshielded bounds point moves 5% toward the ship centre: bounds (100, 0) with
                // centre (0, 0) gives (95, 0).
                val viaShield = hitShip != null && ExplosionStrikeImpl.shieldCovers(hitShip, location)
                // 未被护盾覆盖时，命中点取碰撞边界上最近点并略向舰船中心内移。
                val hitPoint = when {
                    hitShip == null -> Vector2f(location)
                    viaShield -> ExplosionStrikeImpl.resolveDamagePoint(hitShip, location)
                    else -> CollisionUtils.getNearestPointOnBounds(location, hitShip).let { bounds ->
                        Vector2f(
                            bounds.x + (hitShip.location.x - bounds.x) * 0.05f,
                            bounds.y + (hitShip.location.y - bounds.y) * 0.05f
                        )
                    }
                }
                // 伤害按击中目标表面距爆心的距离走线性衰减。
                val distance = (MathUtils.getDistance(location, target.location) - target.collisionRadius)
                    .coerceAtLeast(0f)
                // Distance counts from the collision circle's edge. A centre 200 away with
                // collision radius 150 gives 50, and a blast inside the circle gives 0.
                val amount = falloff.damageFor(damage, distance, radius)
                // If the falloff yields zero or less, the target gets neither damage nor an
                // attribution record.
                if (amount <= 0f) return@forEach
                // 未被护盾覆盖的舰船，伤害绕过护盾。
                engine.applyDamage(damageParam, target, hitPoint, amount, shot.type.damageType, 0f, hitShip != null && !viaShield, false, source, false)
                // Attribution repeats the applied amount and type with zero EMP, plus the weapon's
                // display name when the projectile has one.
                DcrDamageAttribution.clarify(
                    source,
                    target,
                    shot.type.damageType,
                    amount,
                    0f,
                    projectile.weapon?.displayName
                )
            }
        val sound = Global.getSoundPlayer()
        // The sound travels with the direct target, or stays still without one.
        val explosionVelocity = directTarget?.velocity ?: Vector2f()
        sound.playSound("astd_starfall_echo_final_explosion", 1f, 0.2f, location, explosionVelocity)
        scatterFlares(engine, projectile, shot.type, location, directTarget)
        StarfallWingVfx.explosion(engine, location, shot.type)
    }

    private fun scatterFlares(
        engine: CombatEngineAPI,
        projectile: DamagingProjectileAPI,
        type: StarfallWingTuning.ShuttleType,
        location: Vector2f,
        directTarget: CombatEntityAPI?
    ) {
        val color = StarfallWingVfx.color(type)
        val placement = directTarget?.let { flarePlacement(engine, projectile, it, location) }
        // The flare's collision radius plus 2 is the clearance kept beyond the outermost obstacle.
        val flareSpec = Global.getSettings().getWeaponSpec("flarelauncher1").projectileSpec as MissileSpecAPI
        val spawn = placement?.location(flareSpec.hullSpec.collisionRadius + 2f) ?: location
        val carriedVelocity = directTarget?.velocity ?: Vector2f()
        // This spawns 3 to 6 flares from one shared spawn point, each with its own copy of the
        // position and velocity.
        repeat(Random.nextInt(3, 7)) {
            val facing = placement?.facing(Random.nextFloat()) ?: Random.nextFloat() * 360f
            // A result that is not a missile is logged, and only that flare is skipped.
            val flare = engine.spawnProjectile(
                projectile.source,
                null,
                "flarelauncher1",
                Vector2f(spawn),
                facing,
                Vector2f(carriedVelocity)
            ) as? MissileAPI ?: return@repeat AstdLog.logger.error(
                "星梭爆炸未生成热诱弹: spec=${projectile.projectileSpecId}, type=$type"
            )
            // Each flare joins the projectile's side and has its engine and destruction explosion
            // recoloured to the shuttle type's colour.
            flare.owner = projectile.owner
            flare.engineController.fadeToOtherColor(flare, color, null, 1f, 1f)
            flare.engineController.flameColorShifter.shift(flare, color, 0f, Float.MAX_VALUE, 1f)
            flare.setDestroyedExplosionColorOverride(color)
        }
    }

    private fun flarePlacement(
        engine: CombatEngineAPI,
        projectile: DamagingProjectileAPI,
        target: CombatEntityAPI,
        location: Vector2f
    ): StarfallWingFlarePlacement {
        val placement = StarfallWingFlarePlacement(location, target.location, projectile.facing)
        placement.includeObstacle(target)
        if (target is ShipAPI) {
            // Modules resolve to their station as root, so hitting any module or the station
            // includes the whole assembly. Phased and collisionless ships are left out.
            val root = target.parentStation ?: target
            engine.ships
                .asSequence()
                .filter { it !== target && !it.isPhased && it.collisionClass != CollisionClass.NONE }
                .filter { (it.parentStation ?: it) === root }
                .forEach { placement.includeObstacle(it) }
        }
        return placement
    }

    private fun StarfallWingFlarePlacement.includeObstacle(entity: CombatEntityAPI) {
        val bounds = entity.exactBounds
        if (bounds == null) {
            includeCircle(entity.location, entity.collisionRadius)
        } else {
            // Bounds are moved to the current position and facing so their segment endpoints are
            // world points. Entities without exact bounds fall back to their collision circle.
            bounds.update(entity.location, entity.facing)
            bounds.segments.forEach {
                include(it.p1)
                include(it.p2)
            }
        }
        // Only a raised shield counts, as a circle with the shield's radius.
        entity.shield?.takeIf { it.isOn }?.let { includeCircle(it.location, it.radius) }
    }
}
