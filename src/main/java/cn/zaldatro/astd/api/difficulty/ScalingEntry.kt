package cn.zaldatro.astd.api.difficulty

/** A tuned value, given at difficulty scales 1 (min), 2 (default, the baseline) and 5 (max). */
class ScalingEntry(
    val minValue: Float,
    val defaultValue: Float,
    val maxValue: Float,
    val map: ScalingMap = ScalingMap.LINEAR,
) {
    val v1: Float get() = minValue
    val v2: Float get() = defaultValue
    val v5: Float get() = maxValue
}
