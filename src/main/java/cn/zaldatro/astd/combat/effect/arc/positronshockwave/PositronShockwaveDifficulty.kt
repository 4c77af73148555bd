package cn.zaldatro.astd.combat.effect.arc.positronshockwave

import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** 正电子冲击波: per-difficulty values. */
object PositronShockwaveDifficulty {
    /** Shockwave damage, as a fraction of the weapon's damage. */
    val DAMAGE_MULT: ScalingEntry = ScalingEntry(0.4f, 0.5f, 0.8f)

    /** Damage bonus per further ship in the wave (fraction). */
    val DENSITY_BONUS: ScalingEntry = ScalingEntry(0.1f, 0.15f, 0.3f)
}
