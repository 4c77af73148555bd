package cn.zaldatro.astd.impl.combat

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShipAPI
import org.lazywizard.lazylib.CollisionUtils
import org.lazywizard.lazylib.MathUtils
import org.lwjgl.util.vector.Vector2f

/** Area blasts: who a blast reaches, where it lands on each, and how much it deals there. */
object ExplosionStrikeImpl {
    /** True when the ship's raised shield faces the point. */
    fun shieldCovers(ship: ShipAPI, point: Vector2f): Boolean {
        val shield = ship.shield ?: return false
        return shield.isOn && shield.isWithinArc(point)
    }

    /**
     * Where a blast from the point lands on a shielded ship: on the shield's rim, toward the point
     * (along the shield's facing when the point is at its centre). A ship without a shield is hit at
     * the nearest point of its bounds.
     */
    fun resolveDamagePoint(ship: ShipAPI, point: Vector2f): Vector2f {
        val shield = ship.shield ?: return CollisionUtils.getNearestPointOnBounds(point, ship)
        val center = shield.location
        val distance = MathUtils.getDistance(point, center)
        if (distance <= 0.001f) return MathUtils.getPointOnCircumference(center, shield.radius, shield.facing)
        val k = shield.radius / distance
        return Vector2f(center.x + (point.x - center.x) * k, center.y + (point.y - center.y) * k)
    }

    /**
     * Deals a blast to every ship and missile not of [owner] (nor neutral) within [radius] of the
     * centre, by [falloff] over the distance from each one's collision edge; ships are hit on the
     * shield when it covers the centre, on the hull otherwise. Returns those it damaged.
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
        val candidates = engine.ships.filter { !it.isHulk && !it.isPhased } +
            engine.missiles.filter { !it.isExpired }
        val victims = mutableListOf<CombatEntityAPI>()
        for (target in candidates) {
            if (target.owner == owner || target.owner == 100) continue
            val distance = (MathUtils.getDistance(center, target.location) - target.collisionRadius).coerceAtLeast(0f)
            val amount = falloff.damageFor(damage, distance, radius)
            if (amount <= 0f) continue
            val ship = target as? ShipAPI
            val viaShield = ship != null && shieldCovers(ship, center)
            val point = when {
                ship == null -> Vector2f(center)
                viaShield -> resolveDamagePoint(ship, center)
                else -> CollisionUtils.getNearestPointOnBounds(center, ship)
            }
            engine.applyDamage(target, point, amount, type, emp * amount / damage, ship != null && !viaShield, false, source)
            victims += target
        }
        return victims
    }
}
