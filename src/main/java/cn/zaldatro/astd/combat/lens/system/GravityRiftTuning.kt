/*
 * Holds the gravity-rift generator's three per-difficulty entries and resolves them together
 * through DifficultyTuning.valueFor, for the player's side or the other, into one Values.
 */
package cn.zaldatro.astd.combat.lens.system

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** The gravity-rift generator's per-difficulty values. */
object GravityRiftTuning {
    val DAMAGE_TAKEN_REDUCTION = ScalingEntry(0.2f, 0.25f, 0.4f)
    /**
     * At each of the three points, DAMAGE_MAX is exactly twice DAMAGE_MIN (100/200, 150/300,
     * 300/600).
     */
    val DAMAGE_MIN = ScalingEntry(100f, 150f, 300f)
    val DAMAGE_MAX = ScalingEntry(200f, 300f, 600f)

    /** The ship's damage-taken reduction (fraction) and the rift's damage range. */
    data class Values(val damageTakenReduction: Float, val damageMin: Float, val damageMax: Float)

    fun resolve(tuning: DifficultyTuning, isPlayer: Boolean): Values =
        Values(
            tuning.valueFor(DAMAGE_TAKEN_REDUCTION, isPlayer),
            tuning.valueFor(DAMAGE_MIN, isPlayer),
            tuning.valueFor(DAMAGE_MAX, isPlayer),
        )
}
