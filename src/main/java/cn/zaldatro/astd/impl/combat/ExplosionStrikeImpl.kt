/*
 * Area blasts. strike deals a blast's damage to every hostile ship and missile whose collision circle reaches
 * into its radius, scaled by a falloff over the target's surface distance, and returns the entities it
 * damaged. A ship is hit where the blast lands on it: on its shield's rim when the raised shield covers the
 * blast centre, otherwise on the nearest point of its hull outline. shieldCovers and resolveDamagePoint give
 * those two answers to other blasts too.
 */
package cn.zaldatro.astd.impl.combat

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.MissileAPI
import com.fs.starfarer.api.combat.ShipAPI
import org.lazywizard.lazylib.CollisionUtils
import org.lazywizard.lazylib.MathUtils
import org.lwjgl.util.vector.Vector2f

object ExplosionStrikeImpl {
    /** The owner of neutral entities (hulks among them), which no side's blast damages. */
    private const val NEUTRAL_OWNER = 100

    /**
     * Damages each hostile of [owner] within [radius] of [center]: ships that are alive, not hulks and not
     * phased, and missiles not yet expired. Each takes [falloff] of [damage] by its surface distance (nothing
     * when that comes to 0 or less), with [emp], from [source]. Returns the entities damaged, in engine order.
     */
    fun strike(
        engine: CombatEngineAPI,
        center: Vector2f,
        radius: Float,
        damage: Float,
        type: DamageType,
        emp: Float,
        source: ShipAPI?,
        owner: Int,
        falloff: LinearExplosionFalloffImpl,
    ): List<CombatEntityAPI> {
        val victims = ArrayList<CombatEntityAPI>()
        val candidates = ArrayList<CombatEntityAPI>(engine.ships)
        candidates.addAll(engine.missiles)
        for (target in candidates) {
            if (target.owner == owner || target.owner == NEUTRAL_OWNER) continue
            if (target is ShipAPI && (!target.isAlive || target.isHulk || target.isPhased)) continue
            if (target is MissileAPI && target.isExpired) continue
            val distance = (MathUtils.getDistance(center, target.location) - target.collisionRadius).coerceAtLeast(0f)
            if (distance > radius) continue
            val amount = falloff.damageFor(damage, distance, radius)
            if (amount <= 0f) continue
            val point = if (target is ShipAPI) resolveDamagePoint(target, center) else Vector2f(target.location)
            engine.applyDamage(target, point, amount, type, emp, false, false, source)
            victims += target
        }
        return victims
    }

    /** True when the ship's shield is up and its arc covers the direction of [point]. */
    fun shieldCovers(ship: ShipAPI, point: Vector2f): Boolean {
        val shield = ship.shield ?: return false
        return shield.isOn && shield.isWithinArc(point)
    }

    /**
     * Where a blast from [point] lands on the ship: on the shield's rim, facing the point, when the shield
     * covers it; otherwise on the point of the hull outline nearest to it.
     */
    fun resolveDamagePoint(ship: ShipAPI, point: Vector2f): Vector2f {
        val shield = ship.shield
        if (shield == null || !shieldCovers(ship, point)) return CollisionUtils.getNearestPointOnBounds(point, ship)
        val c = shield.location
        val d = MathUtils.getDistance(c, point)
        if (d <= 0f) return Vector2f(c)
        return Vector2f(c.x + (point.x - c.x) / d * shield.radius, c.y + (point.y - c.y) / d * shield.radius)
    }
}
