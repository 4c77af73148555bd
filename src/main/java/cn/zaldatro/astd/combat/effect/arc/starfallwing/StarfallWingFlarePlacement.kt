/*
 * Places flares past a set of obstacles along the line from the target centre through the impact
 * point. Every include call must precede location, because extent only grows.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import org.lwjgl.util.vector.Vector2f

/** 根据碰撞轮廓将热诱弹布设在命中点之外。 */
internal class StarfallWingFlarePlacement(
    private val impact: Vector2f,
    center: Vector2f,
    incomingFacing: Float
) {
    /**
     * Because extent starts at 0, points behind the impact never pull the spawn point closer than
     * the clearance.
     */
    private var extent = 0f
    private val direction: Vector2f
    private val outwardFacing: Float

    init {
        val dx = impact.x - center.x
        val dy = impact.y - center.y
        val length = kotlin.math.sqrt(dx * dx + dy * dy)
        // If impact and centre coincide, the reverse of the incoming facing is used, so facing 30
        // gives 210 degrees.
        direction = if (length > 1e-4f) {
            Vector2f(dx / length, dy / length)
        } else {
            val radian = Math.toRadians((incomingFacing + 180f).toDouble())
            Vector2f(cos(radian).toFloat(), sin(radian).toFloat())
        }
        outwardFacing = Math.toDegrees(atan2(direction.y.toDouble(), direction.x.toDouble())).toFloat()
    }

    fun include(point: Vector2f) {
        extent = maxOf(extent, projection(point))
    }

    fun includeCircle(center: Vector2f, radius: Float) {
        extent = maxOf(extent, projection(center) + radius)
    }

    fun location(clearance: Float): Vector2f =
        Vector2f(
            impact.x + direction.x * (extent + clearance),
            impact.y + direction.y * (extent + clearance)
        )

    /**
     * A randomUnit of 0, 0.5 or 1 gives an offset of -60, 0 or +60 degrees from outward.
     */
    fun facing(randomUnit: Float): Float = outwardFacing + (randomUnit * 2f - 1f) * 60f

    private fun projection(point: Vector2f): Float =
        (point.x - impact.x) * direction.x + (point.y - impact.y) * direction.y
}
