/*
 * Returns the length of a 2D vector, or zero when either component is NaN.
 */
@file:JvmName("VectorBoostThrusterTuningKt")

package cn.zaldatro.astd.combat.hullmods.arc

/** 向量长度（速度大小）；含 NaN 时返回 0。 */
fun vectorSpeed(x: Float, y: Float): Float {
    if (x.isNaN() || y.isNaN()) return 0f
    return kotlin.math.sqrt((x * x + y * y).toDouble()).toFloat()
}
