package cn.zaldatro.astd.combat.lens.system

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** The fighter gravity-link system's per-difficulty values. */
object FighterGravLinkTuning {
    val TIME_MULT = ScalingEntry(1.2f, 1.3f, 1.6f)
    val DAMAGE_TAKEN_MULT = ScalingEntry(0.8f, 0.75f, 0.6f)

    /** The linked fighters' time multiplier and damage-taken multiplier. */
    data class Values(val timeMult: Float, val damageTakenMult: Float)

    fun resolve(tuning: DifficultyTuning, isPlayer: Boolean): Values =
        Values(tuning.valueFor(TIME_MULT, isPlayer), tuning.valueFor(DAMAGE_TAKEN_MULT, isPlayer))
}
