package cn.zaldatro.astd.combat.effect.lens.iceshard

import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** 冰晶分导弹: per-difficulty values. */
object IceShardMirvDifficulty {
    /** Damage bonus of each further warhead on the same target (fraction). */
    val AMP: ScalingEntry = ScalingEntry(0.1f, 0.2f, 0.4f)
}
