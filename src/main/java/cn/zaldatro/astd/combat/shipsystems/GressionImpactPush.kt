/*
 * Launches a one-off cone-shaped shockwave from a source ship as a combat plugin run every
 * unpaused frame. Each hostile ship, projectile and missile, and any asteroid, that the growing
 * front reaches is pushed once along the cone direction and, if eligible, queued for damage 0.12 s
 * later. The plugin removes itself once the front stops growing and every queued hit has landed.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.api.combat.ConeImpactSpec
import cn.zaldatro.astd.impl.combat.ConeImpactHandler
import cn.zaldatro.astd.impl.combat.DcrDamageAttribution
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin
import com.fs.starfarer.api.combat.CollisionClass
import com.fs.starfarer.api.combat.CombatAsteroidAPI
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import com.fs.starfarer.api.combat.MissileAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.input.InputEventAPI
import org.lwjgl.util.vector.Vector2f
import java.util.Collections
import java.util.IdentityHashMap
import kotlin.math.atan2
import kotlin.math.exp

object GressionImpactPush {
    /**
     * True only while a wave applies its queued damage, so code reached from applyDamage can tell
     * the hit comes from a wave; only waves can set it.
     */
    var applyingDamage: Boolean = false
        private set

    fun spawn(engine: CombatEngineAPI, source: ShipAPI, spec: ConeImpactSpec) {
        engine.addPlugin(Wave(engine, source, spec))
    }

    private class Wave(
        private val engine: CombatEngineAPI,
        private val source: ShipAPI,
        private val spec: ConeImpactSpec,
    ) : BaseEveryFrameCombatPlugin() {
        private val origin = Vector2f(spec.origin)
        private val direction = Vector2f(spec.direction)
        private val range = spec.range
        private val halfAngle = spec.halfAngleDeg
        private var age = 0f
        private val damageQueue = ArrayList<DelayedDamage>()
        private val sourceMass = source.mass
        /**
         * Identity-keyed set of entities already reached, so each one is pushed and queued for
         * damage at most once per wave.
         */
        private val affected = Collections.newSetFromMap(IdentityHashMap<CombatEntityAPI, Boolean>())

        override fun advance(amount: Float, events: List<InputEventAPI>?) {
            if (engine.isPaused) return
            age += amount
            // The wave front expands quickly and eases out toward the full range.
            val radius = range * (1f - exp(-6f * age.coerceAtMost(0.78f)))
            // Age is clamped at 0.78 s, where the front sits at about 99% of range (1 - e^-4.68);
            // at 0.1 s it is about 45%. Testing the age before this frame's step lets the frame
            // that crosses 0.78 s still push.
            if (age - amount < 0.78f) {
                engine.ships.forEach { push(it, radius) }
                engine.asteroids.forEach { push(it, radius) }
                engine.projectiles.forEach { push(it, radius) }
                engine.missiles.forEach { push(it, radius) }
            }
            applyPendingDamage()
            // Stays alive past 0.78 s until the queue drains, so hits queued near the end still
            // land.
            if (age >= 0.78f && damageQueue.isEmpty()) engine.removePlugin(this)
        }

        private class DelayedDamage(
            val target: CombatEntityAPI,
            val pointOffset: Vector2f,
            val at: Float,
        )

        private fun applyPendingDamage() {
            val iterator = damageQueue.iterator()
            /**
             * Restoring the earlier value in finally means a nested call cannot clear an outer
             * scope's true, and an exception cannot leave the flag set.
             */
            val previousDamageScope = applyingDamage
            applyingDamage = true
            try {
                while (iterator.hasNext()) {
                    val pending = iterator.next()
                    if (age < pending.at) continue
                    iterator.remove()
                    val target = pending.target
                    if (!engine.isEntityInPlay(target)) continue
                    if (target is ShipAPI && (target.isHulk || target.isPhased)) continue
                    if (target is DamagingProjectileAPI && (target.isFading || target.didDamage())) continue
                    // The offset stored at queue time is added to the current location, so the hit
                    // lands on the same side of the target after it has moved.
                    val point = Vector2f.add(target.location, pending.pointOffset, null)
                    engine.applyDamage(target, point, spec.damage, spec.damageType, spec.empDamage, false, false, source, true)
                    DcrDamageAttribution.clarify(source, target, spec.damageType, spec.damage, spec.empDamage, spec.weaponName)
                }
            } finally {
                applyingDamage = previousDamageScope
            }
        }

        private fun push(target: CombatEntityAPI, radius: Float) {
            if (target === source || target in affected) return
            if (target.collisionClass == CollisionClass.NONE) return
            if (target is ShipAPI && target.isPhased) return
            if (target is DamagingProjectileAPI && (target.isFading || target.didDamage() || target.explosionSpecIfExplosion != null)) return
            // Asteroids pass whatever their owner; anything else on the source's side is skipped.
            if (target !is CombatAsteroidAPI && target.owner == source.owner) return
            if (!ConeImpactHandler.isInsideCone(origin, direction.x, direction.y, halfAngle, radius, target.location, target.collisionRadius)) return

            // Stations and station modules get no velocity change but are still marked affected
            // and can still be damaged.
            val anchored = target is ShipAPI && (target.isStation || target.isStationModule)
            val delta = if (anchored) 0f else GressionChargeMath.pushSpeed(sourceMass, target.mass)
            if (delta > 0f) {
                // This is the velocity component along the cone direction; pushImpulse combines it
                // with the speed delta, and the result is scaled to 40%.
                val projection = target.velocity.x * direction.x + target.velocity.y * direction.y
                val impulse = GressionChargeMath.pushImpulse(projection, delta) * PUSH_MULTIPLIER
                target.velocity.translate(direction.x * impulse, direction.y * impulse)
                // Plain projectiles turn to face their new velocity; missiles keep their own
                // facing.
                if (target is DamagingProjectileAPI && target !is MissileAPI) {
                    target.facing = Math.toDegrees(atan2(target.velocity.y.toDouble(), target.velocity.x.toDouble())).toFloat()
                }
            }
            // Marked even when no push was applied, so later frames skip it.
            affected += target

            // Asteroids and non-missile projectiles are only pushed, never damaged.
            val dealsDamage = when (target) {
                is MissileAPI -> spec.hitMissiles
                is ShipAPI -> if (target.isFighter) spec.hitFighters else spec.hitShips
                else -> false
            }
            if (dealsDamage && spec.filter.accept(target)) {
                val point = ConeImpactHandler.surfacePoint(origin, target.location, target.collisionRadius)
                damageQueue += DelayedDamage(target, Vector2f.sub(point, target.location, null), age + DAMAGE_DELAY)
            }
        }
    }

    private const val DAMAGE_DELAY = 0.12f
    private const val PUSH_MULTIPLIER = 0.4f
}
