package cn.zaldatro.astd.combat.effect.arc.eda

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** 电驱加速器: per-difficulty values. */
object ElectricDriveAcceleratorDifficulty {
    /** Extra damage at full charge, in percent points. */
    val CHARGE_MAX_PCT: ScalingEntry = ScalingEntry(30f, 50f, 100f)

    /** Flat range bonus at full flux, in su. */
    val RANGE_BONUS_SU: ScalingEntry = ScalingEntry(100f, 200f, 400f)

    /** The flat range bonus for a ship of [owner] (0 is the player's side) at [fluxLevel]. */
    fun rangeBonus(tuning: DifficultyTuning, owner: Int, fluxLevel: Float): Float =
        tuning.valueFor(RANGE_BONUS_SU, owner == 0) * fluxLevel
}
