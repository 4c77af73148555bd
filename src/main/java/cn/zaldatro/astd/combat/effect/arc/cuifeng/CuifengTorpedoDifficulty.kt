package cn.zaldatro.astd.combat.effect.arc.cuifeng

import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** 翠风鱼雷: per-difficulty values. */
object CuifengTorpedoDifficulty {
    /** Hard flux added on a shield hit, as a fraction of the target's flux capacity. */
    val HARD_FLUX_Y: ScalingEntry = ScalingEntry(0.05f, 0.08f, 0.15f)
}
