package cn.zaldatro.astd.combat.lens.system

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** The gravity-replicator system's per-difficulty values. */
object GravReplicatorTuning {
    val DAMAGE_RATIO = ScalingEntry(0.4f, 0.5f, 0.8f)
    val FLUX_RATIO = ScalingEntry(0.6f, 0.5f, 0.3f)

    /** The copy's damage and flux, as fractions of the original's. */
    data class Values(val damageRatio: Float, val fluxRatio: Float)

    fun resolve(tuning: DifficultyTuning, isPlayer: Boolean): Values =
        Values(tuning.valueFor(DAMAGE_RATIO, isPlayer), tuning.valueFor(FLUX_RATIO, isPlayer))
}
