package cn.zaldatro.astd.combat.effect.lens.stellar

import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** 恒星中程导弹: per-difficulty values. */
object StellarMrmDifficulty {
    /** EMP dealt to the target's weapons, as a fraction of the missile's damage. */
    val WEAPON_EMP: ScalingEntry = ScalingEntry(0.2f, 0.3f, 0.6f)

    /** Damage of the explosion, as a fraction of the missile's damage. */
    val EXPLOSION_MULT: ScalingEntry = ScalingEntry(0.5f, 0.75f, 1.25f)
}
