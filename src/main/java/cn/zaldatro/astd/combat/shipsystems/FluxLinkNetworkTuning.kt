/*
 * Holds the fixed constants and the difficulty-scaled entries for the shared flux network system.
 * It turns them into concrete numbers in two ways. resolve reads every ScalingEntry through
 * DifficultyTuning into one Values snapshot for player or non-player ships. efficiencyOf maps how
 * far along the range a link reaches to a transfer multiplier.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.api.difficulty.ScalingEntry

object FluxLinkNetworkTuning {

    const val SYSTEM_ID: String = "astd_arc_shared_flux_network"

    val RANGE = ScalingEntry(minValue = 1000f, defaultValue = 1200f, maxValue = 1800f)

    const val TOTAL_RATE_CAP: Float = 2f

    val TRANSFER_RATE = ScalingEntry(minValue = 0.40f, defaultValue = 0.50f, maxValue = 0.80f)
    val HARD_TRANSFER_MULT = ScalingEntry(minValue = 0.20f, defaultValue = 0.25f, maxValue = 0.40f)

    val DISSIPATION_BONUS = ScalingEntry(minValue = 0.30f, defaultValue = 0.40f, maxValue = 0.70f)
    val HARD_DISSIPATION_BONUS = ScalingEntry(minValue = 0.15f, defaultValue = 0.20f, maxValue = 0.35f)

    const val PENALTY_MULT: Float = 0.5f

    const val FULL_EFFICIENCY_RANGE_FRACTION: Float = 0.25f
    const val MIN_EFFICIENCY_RANGE_FRACTION: Float = 0.75f
    const val MIN_EFFICIENCY: Float = 0.25f

    const val AUTO_DEACTIVATE_FLUX_LEVEL: Float = 0.9f
    const val LINK_VISIBLE_INTENSITY: Float = 0.03f

    data class Values(
        val range: Float,
        val transferRate: Float,
        val hardTransferMult: Float,
        val dissipationBonus: Float,
        val hardDissipationBonus: Float,
    )

    /**
     * All five entries are read with the same isPlayer flag, so each Values instance belongs to
     * one side only.
     */
    fun resolve(tuning: DifficultyTuning, isPlayer: Boolean): Values =
        Values(
            range = tuning.valueFor(RANGE, isPlayer),
            transferRate = tuning.valueFor(TRANSFER_RATE, isPlayer),
            hardTransferMult = tuning.valueFor(HARD_TRANSFER_MULT, isPlayer),
            dissipationBonus = tuning.valueFor(DISSIPATION_BONUS, isPlayer),
            hardDissipationBonus = tuning.valueFor(HARD_DISSIPATION_BONUS, isPlayer),
        )

    /**
     * Gives a piecewise-linear falloff after clamping the input to 0..1. The result is 1 up to a
     * quarter of the range and MIN_EFFICIENCY from three quarters on, with a straight line between
     * them. Example: 0.5 gives t = 0.25 / 0.5 = 0.5, so the result is 1 - 0.5 * 0.75 = 0.625.
     */
    fun efficiencyOf(distanceFraction: Float): Float {
        val f = distanceFraction.coerceIn(0f, 1f)
        if (f <= FULL_EFFICIENCY_RANGE_FRACTION) return 1f
        if (f >= MIN_EFFICIENCY_RANGE_FRACTION) return MIN_EFFICIENCY
        val t = (f - FULL_EFFICIENCY_RANGE_FRACTION) /
            (MIN_EFFICIENCY_RANGE_FRACTION - FULL_EFFICIENCY_RANGE_FRACTION)
        return 1f - t * (1f - MIN_EFFICIENCY)
    }
}
