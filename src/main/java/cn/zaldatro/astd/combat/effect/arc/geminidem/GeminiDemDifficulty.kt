package cn.zaldatro.astd.combat.effect.arc.geminidem

import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** 双子 DEM: per-difficulty values. */
object GeminiDemDifficulty {
    /** EMP of both drone beams together, as a fraction of the weapon's damage. */
    val EMP_TOTAL_FRACTION: ScalingEntry = ScalingEntry(0.3f, 0.5f, 1f)

    /** Damage bonus when both beams hit at once (fraction). */
    val SYNC_DAMAGE_BONUS: ScalingEntry = ScalingEntry(0.15f, 0.2f, 0.4f)
}
