package cn.zaldatro.astd.api.difficulty

/** Maps a difficulty scale k to a value, given the values at scales 1, 2 and 5. */
fun interface ScalingMap {
    fun value(k: Float, v1: Float, v2: Float, v5: Float): Float

    companion object {
        /** Piecewise linear through (1, v1), (2, v2), (5, v5), held flat outside 1..5. */
        val LINEAR = ScalingMap { k, v1, v2, v5 ->
            when {
                k <= 1f -> v1
                k <= 2f -> v1 + (v2 - v1) * (k - 1f)
                k < 5f -> v2 + (v5 - v2) * (k - 2f) / 3f
                else -> v5
            }
        }
    }
}
