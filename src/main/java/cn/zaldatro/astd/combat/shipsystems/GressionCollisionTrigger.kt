/*
 * Listens to damage events for one ship and sets triggered once, while armed, a heavy collision
 * with a non-phased enemy ship or an asteroid lands at a point both bodies reach. Hits the ship
 * takes are handled in two steps: modifyDamageTaken remembers the point, and reportDamageApplied
 * then checks it against the damage source. Hits the ship deals are checked at once in
 * modifyDamageDealt. Nothing in this class resets triggered.
 */
package cn.zaldatro.astd.combat.shipsystems

import com.fs.starfarer.api.combat.CombatAsteroidAPI
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamageAPI
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier
import com.fs.starfarer.api.combat.listeners.DamageListener
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier

import kotlin.math.max

import org.lwjgl.util.vector.Vector2f

internal class GressionCollisionTrigger(
    private val ship: ShipAPI
) : DamageTakenModifier, DamageDealtModifier, DamageListener {

    var armed: Boolean = false

    var triggered: Boolean = false
        private set

    // Collision point remembered between modifyDamageTaken and reportDamageApplied.
    private var pendingPoint: Vector2f? = null

    override fun modifyDamageTaken(
        param: Any?,
        target: CombatEntityAPI,
        damage: DamageAPI,
        point: Vector2f?,
        shieldHit: Boolean
    ): String? {
        pendingPoint = if (armed && target === ship && point != null &&
            isCollisionDamage(param, damage)) Vector2f(point) else null
        return null
    }

    override fun reportDamageApplied(
        source: Any?,
        target: CombatEntityAPI,
        result: ApplyDamageResultAPI
    ) {
        val point = pendingPoint
        // Clearing the point before checking means each remembered point is used by at most one
        // report and never by a later, unrelated one.
        pendingPoint = null
        if (point != null && target === ship && isSolidTarget(source) &&
            touchingAt(source as CombatEntityAPI, point)) triggered = true
    }

    override fun modifyDamageDealt(
        param: Any?,
        target: CombatEntityAPI,
        damage: DamageAPI,
        point: Vector2f?,
        shieldHit: Boolean
    ): String? {
        if (armed && point != null && isSolidTarget(target) &&
            isCollisionDamage(param, damage) && touchingAt(target, point)) triggered = true
        return null
    }

    /**
     * Only non-phased ships of another owner, or any asteroid, count. The ship itself and ships
     * with the same owner never do.
     */
    private fun isSolidTarget(target: Any?): Boolean = when (target) {
        is ShipAPI -> target !== ship && target.owner != ship.owner && !target.isPhased
        is CombatAsteroidAPI -> true
        else -> false
    }

    private fun touchingAt(other: CombatEntityAPI, point: Vector2f): Boolean =
        reaches(point, ship) && reaches(point, other)

    /**
     * GressionChargeMath.isHeavyCollision judges collision damage from four inputs: whether there
     * is no param and no GressionImpactPush damage in progress, whether the type is kinetic or
     * energy, whether the damage is DPS or missile damage, and the base damage compared against
     * IMPACT_COLLISION_DAMAGE.
     */
    private fun isCollisionDamage(param: Any?, damage: DamageAPI): Boolean =
        GressionChargeMath.isHeavyCollision(
            param == null && !GressionImpactPush.applyingDamage,
            damage.type == DamageType.KINETIC || damage.type == DamageType.ENERGY,
            damage.isDps() || damage.isMissile(), damage.baseDamage, GressionChargeTuning.IMPACT_COLLISION_DAMAGE,
        )

    // True if the point lies within the entity's collision radius (or active shield) plus a small margin.
    private fun reaches(point: Vector2f, entity: CombatEntityAPI): Boolean {
        val shieldRadius = ((entity as? ShipAPI)?.shield?.takeIf { it.isOn }?.radius ?: 0f)
        // With a collision radius of 100 and no shield up, the limit is 103, so a point 102 units
        // from the center reaches and a point 104 units away does not.
        val limit = max(entity.collisionRadius, shieldRadius) + 3f
        val dx = point.x - entity.location.x
        val dy = point.y - entity.location.y
        return dx * dx + dy * dy <= limit * limit
    }
}
