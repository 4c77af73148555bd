package cn.zaldatro.astd.combat.effect.arc.piercinglance

import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** 穿刺长枪: per-difficulty values. */
object PiercingLanceDifficulty {
    /** Damage of the cone behind the hit, as a fraction of the weapon's damage. */
    val CONE_DAMAGE: ScalingEntry = ScalingEntry(0.2f, 0.3f, 0.6f)
}
