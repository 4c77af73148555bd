/*
 * A beam's straight line: where it starts, the unit direction it runs along and how far it reaches.
 */
package cn.zaldatro.astd.renderer.effect.projectile.beam

import org.lwjgl.util.vector.Vector2f
import kotlin.math.cos
import kotlin.math.sin

object BeamLineUtil {

    /** 从 [from] 沿单位方向 [dirUnit] 延伸 [length] 的光束线段。 */
    class BeamLine(val from: Vector2f, val dirUnit: Vector2f, val length: Float)

    /** 由起点、朝向（度）与长度构造光束线段；起点被复制，调用方之后改动原向量不影响它。 */
    fun fromRay(from: Vector2f, facingDeg: Float, length: Float): BeamLine {
        val rad = Math.toRadians(facingDeg.toDouble())
        return BeamLine(Vector2f(from), Vector2f(cos(rad).toFloat(), sin(rad).toFloat()), length)
    }
}
