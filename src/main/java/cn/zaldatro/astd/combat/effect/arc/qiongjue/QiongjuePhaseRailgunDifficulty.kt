package cn.zaldatro.astd.combat.effect.arc.qiongjue

import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** 穹绝相位轨道炮: per-difficulty values. */
object QiongjuePhaseRailgunDifficulty {
    /** Damage bonus per phase-resonance stack (fraction). */
    val PER_STACK_BONUS: ScalingEntry = ScalingEntry(0.05f, 0.08f, 0.15f)
}
