package cn.zaldatro.astd.combat.effect.arc.starfallecho

import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** 星落回响: per-difficulty values. */
object StarfallEchoTuning {
    /** Damage taken by the target, raised per resonance stack (fraction). */
    val RESONANCE_VULN_PER_STACK: ScalingEntry = ScalingEntry(0.03f, 0.05f, 0.1f)
}
