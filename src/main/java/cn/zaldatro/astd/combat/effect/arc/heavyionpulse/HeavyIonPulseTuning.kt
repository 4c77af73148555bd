package cn.zaldatro.astd.combat.effect.arc.heavyionpulse

import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** 重型离子脉冲: per-difficulty values. */
object HeavyIonPulseTuning {
    /** The target's EMP resistance, lowered per stack (fraction). */
    val EMP_RESIST_PER_STACK: ScalingEntry = ScalingEntry(0.03f, 0.05f, 0.1f)

    /** Chance that a hit discharges. */
    val DISCHARGE_CHANCE: ScalingEntry = ScalingEntry(0.15f, 0.2f, 0.35f)

    /** EMP of a discharge, as a fraction of the hit's damage. */
    val DISCHARGE_EMP_MULT: ScalingEntry = ScalingEntry(0.75f, 1f, 2f)
}
