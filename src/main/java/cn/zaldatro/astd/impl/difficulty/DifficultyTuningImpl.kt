package cn.zaldatro.astd.impl.difficulty

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** The live scales; 2.0 is the baseline for both sides. */
object DifficultyTuningImpl : DifficultyTuning {
    override var playerFixedScale: Float = 2f
    override var fixedScale: Float = 2f

    override fun value(entry: ScalingEntry): Float =
        entry.map.value(fixedScale, entry.v1, entry.v2, entry.v5)
}
