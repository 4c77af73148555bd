package cn.zaldatro.astd.combat.lens.system

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** The timeflow-interference system's per-difficulty values. */
object GravTimeflowTuning {
    val TIME_MULT = ScalingEntry(0.8f, 0.7f, 0.5f)
    val COOLDOWN_REDUCTION = ScalingEntry(0.2f, 0.3f, 0.5f)

    /** The time multiplier of the ships caught, and the system's cooldown reduction (fraction). */
    data class Values(val timeMult: Float, val cooldownReduction: Float)

    fun resolve(tuning: DifficultyTuning, isPlayer: Boolean): Values =
        Values(tuning.valueFor(TIME_MULT, isPlayer), tuning.valueFor(COOLDOWN_REDUCTION, isPlayer))
}
