package cn.zaldatro.astd.combat.effect.arc.chargeneedle

import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** 充能针 (and its heavy and fighter versions): per-difficulty values. */
object ChargeNeedleTuning {
    /** The target's weapon flux upkeep, raised per charge stack (fraction). */
    val PER_STACK: ScalingEntry = ScalingEntry(0.02f, 0.03f, 0.06f)

    /** Chance that a hit discharges. */
    val DISCHARGE_CHANCE: ScalingEntry = ScalingEntry(0.1f, 0.15f, 0.3f)

    /** EMP of a discharge, as a fraction of the hit's damage. */
    val DISCHARGE_EMP_MULT: ScalingEntry = ScalingEntry(0.5f, 0.75f, 1.5f)
}
