package cn.zaldatro.astd.combat.lens.system

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** The gravity-storm system's per-difficulty values. */
object GravStormTuning {
    val DAMAGE_TAKEN_REDUCTION = ScalingEntry(0.15f, 0.2f, 0.35f)

    /** The ship's damage-taken reduction (fraction). */
    data class Values(val damageTakenReduction: Float)

    fun resolve(tuning: DifficultyTuning, isPlayer: Boolean): Values =
        Values(tuning.valueFor(DAMAGE_TAKEN_REDUCTION, isPlayer))
}
