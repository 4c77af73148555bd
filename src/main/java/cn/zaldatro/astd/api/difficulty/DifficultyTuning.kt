package cn.zaldatro.astd.api.difficulty

/** The difficulty scales: one for the player's side, one for everyone else. */
interface DifficultyTuning {
    val playerFixedScale: Float
    val fixedScale: Float

    fun value(entry: ScalingEntry): Float

    fun valueFor(entry: ScalingEntry, isPlayer: Boolean): Float =
        entry.map.value(if (isPlayer) playerFixedScale else fixedScale, entry.v1, entry.v2, entry.v5)
}
