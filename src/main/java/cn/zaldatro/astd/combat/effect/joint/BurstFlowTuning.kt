/*
 * Holds the difficulty-scaled entries of the burst flow ship system in its two variants and turns them
 * into one Values snapshot for player or non-player ships: resolve for ORIGINAL, starfall for STARFALL.
 */
package cn.zaldatro.astd.combat.effect.joint

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.api.difficulty.ScalingEntry

/**
 * Each entry gives its value at scales 1, 2 and 5; the STARFALL entries are a second table holding
 * the same five quantities.
 */
object BurstFlowTuning {

    /**
     * Through the default LINEAR map, a scale of 3.5 gives 2.5 + (4.0 − 2.5) × 1.5 / 3 = 3.25.
     */
    val TIME_MULT = ScalingEntry(minValue = 2.0f, defaultValue = 2.5f, maxValue = 4.0f)
    val SPEED_MANEUVER_MULT = ScalingEntry(minValue = 1.5f, defaultValue = 2.0f, maxValue = 3.0f)
    val FLUX_DISSIPATION_MULT = ScalingEntry(minValue = 1.5f, defaultValue = 2.0f, maxValue = 3.0f)
    val AMMO_REGEN_MULT = ScalingEntry(minValue = 1.5f, defaultValue = 2.0f, maxValue = 4.0f)
    /**
     * Momentum stays below 1 up to the default and exceeds 1 only near the top: scale 5 gives
     * 1.25.
     */
    val MOMENTUM_MULT = ScalingEntry(minValue = 0.5f, defaultValue = 0.75f, maxValue = 1.25f)

    /**
     * At the default scale, starfall has a lower time multiplier (2.0 vs 2.5), flux multiplier
     * (1.5 vs 2.0) and momentum multiplier (0.6 vs 0.75). It has a higher ammo regeneration
     * multiplier (3.0 vs 2.0), and the same speed multiplier.
     */
    val STARFALL_TIME_MULT = ScalingEntry(minValue = 1.5f, defaultValue = 2.0f, maxValue = 3.0f)
    val STARFALL_SPEED_MANEUVER_MULT = ScalingEntry(minValue = 1.5f, defaultValue = 2.0f, maxValue = 3.0f)
    val STARFALL_FLUX_DISSIPATION_MULT = ScalingEntry(minValue = 1.25f, defaultValue = 1.5f, maxValue = 2.5f)
    val STARFALL_AMMO_REGEN_MULT = ScalingEntry(minValue = 2.0f, defaultValue = 3.0f, maxValue = 5.0f)
    val STARFALL_MOMENTUM_MULT = ScalingEntry(minValue = 0.4f, defaultValue = 0.6f, maxValue = 1.0f)

    /**
     * A snapshot of the five multipliers for one side; the floats are copied at resolve time, so
     * later scale changes do not reach it.
     */
    data class Values(
        val timeMult: Float,
        val speedManeuverMult: Float,
        val fluxDissipationMult: Float,
        val ammoRegenMult: Float,
        val momentumMult: Float,
    )

    /**
     * Every field reads the scale that isPlayer selects, so one call never mixes the player's
     * scale with the others'.
     */
    fun resolve(tuning: DifficultyTuning, isPlayer: Boolean): Values =
        Values(
            timeMult = tuning.valueFor(TIME_MULT, isPlayer),
            speedManeuverMult = tuning.valueFor(SPEED_MANEUVER_MULT, isPlayer),
            fluxDissipationMult = tuning.valueFor(FLUX_DISSIPATION_MULT, isPlayer),
            ammoRegenMult = tuning.valueFor(AMMO_REGEN_MULT, isPlayer),
            momentumMult = tuning.valueFor(MOMENTUM_MULT, isPlayer),
        )

    /**
     * Mirrors resolve field for field, using the STARFALL entries.
     */
    fun starfall(tuning: DifficultyTuning, isPlayer: Boolean): Values =
        Values(
            timeMult = tuning.valueFor(STARFALL_TIME_MULT, isPlayer),
            speedManeuverMult = tuning.valueFor(STARFALL_SPEED_MANEUVER_MULT, isPlayer),
            fluxDissipationMult = tuning.valueFor(STARFALL_FLUX_DISSIPATION_MULT, isPlayer),
            ammoRegenMult = tuning.valueFor(STARFALL_AMMO_REGEN_MULT, isPlayer),
            momentumMult = tuning.valueFor(STARFALL_MOMENTUM_MULT, isPlayer),
        )
}
