package cn.zaldatro.astd.impl.combat

import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.sqrt
import org.lwjgl.util.vector.Vector2f

/** Geometry of cone impacts. */
object ConeImpactHandler {
    /**
     * True when a target circle ([point], [targetRadius]) touches the cone sector from [origin] along
     * ([dirX], [dirY]), [halfAngleDeg] to each side, out to [radius]: its near edge lies within the radius,
     * and its centre's bearing lies within the half-angle widened by the angle the circle spans.
     */
    fun isInsideCone(
        origin: Vector2f,
        dirX: Float,
        dirY: Float,
        halfAngleDeg: Float,
        radius: Float,
        point: Vector2f,
        targetRadius: Float,
    ): Boolean {
        val dx = point.x - origin.x
        val dy = point.y - origin.y
        val distance = sqrt(dx * dx + dy * dy)
        if (distance - targetRadius > radius) return false
        if (distance <= targetRadius) return true
        val dirLength = sqrt(dirX * dirX + dirY * dirY)
        if (dirLength <= 0f) return false
        val cosine = ((dx * dirX + dy * dirY) / (distance * dirLength)).coerceIn(-1f, 1f)
        val bearing = Math.toDegrees(acos(cosine).toDouble())
        val spread = Math.toDegrees(asin((targetRadius / distance).toDouble()))
        return bearing <= halfAngleDeg + spread
    }

    /** The point of the circle ([center], [radius]) that faces [origin]; the centre when they coincide. */
    fun surfacePoint(origin: Vector2f, center: Vector2f, radius: Float): Vector2f {
        val dx = origin.x - center.x
        val dy = origin.y - center.y
        val length = sqrt(dx * dx + dy * dy)
        if (length <= 0f) return Vector2f(center)
        return Vector2f(center.x + dx / length * radius, center.y + dy / length * radius)
    }
}
