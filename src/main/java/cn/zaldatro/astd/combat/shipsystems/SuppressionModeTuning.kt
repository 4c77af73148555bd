package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** The suppression-mode system's per-difficulty values, read for the player's side or the other. */
object SuppressionModeTuning {
    val SPEED_MANEUVER_MULT = ScalingEntry(0.6f, 0.7f, 0.85f)
    val WEAPON_FLUX_MULT = ScalingEntry(0.8f, 0.7f, 0.5f)
    val SHIELD_DAMAGE_TAKEN_MULT = ScalingEntry(0.85f, 0.8f, 0.6f)
    val RANGE_BONUS_PERCENT = ScalingEntry(0.15f, 0.2f, 0.35f)

    /** The three multipliers, and the range bonus as a fraction. */
    data class Values(
        val speedManeuverMult: Float,
        val weaponFluxMult: Float,
        val shieldDamageTakenMult: Float,
        val rangeBonusPercent: Float,
    )

    fun resolve(tuning: DifficultyTuning, isPlayer: Boolean): Values =
        Values(
            speedManeuverMult = tuning.valueFor(SPEED_MANEUVER_MULT, isPlayer),
            weaponFluxMult = tuning.valueFor(WEAPON_FLUX_MULT, isPlayer),
            shieldDamageTakenMult = tuning.valueFor(SHIELD_DAMAGE_TAKEN_MULT, isPlayer),
            rangeBonusPercent = tuning.valueFor(RANGE_BONUS_PERCENT, isPlayer),
        )
}
