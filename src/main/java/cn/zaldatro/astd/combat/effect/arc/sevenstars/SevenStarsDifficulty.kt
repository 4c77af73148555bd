package cn.zaldatro.astd.combat.effect.arc.sevenstars

import cn.zaldatro.astd.api.difficulty.ScalingEntry
import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl
import com.fs.starfarer.api.combat.ShipAPI

/** 七星: per-difficulty values. */
object SevenStarsDifficulty {
    /** Damage of the first flash, as a multiple of the panel damage. */
    val FIRST_FLASH_MULT: ScalingEntry = ScalingEntry(0.8f, 1f, 1.5f)

    /** Damage of each later flash, as a multiple of the flash before it. */
    val HOP_DAMAGE_MULT: ScalingEntry = ScalingEntry(0.75f, 0.85f, 0.95f)

    /** The values for the side of [source] (0 is the player's side; no ship counts as the other side). */
    fun snapshot(source: ShipAPI?): SevenStarsTuning {
        val playerSide = source?.owner == 0
        return SevenStarsTuning(
            firstFlashMult = DifficultyTuningImpl.valueFor(FIRST_FLASH_MULT, playerSide),
            hopDamageMult = DifficultyTuningImpl.valueFor(HOP_DAMAGE_MULT, playerSide),
        )
    }
}
