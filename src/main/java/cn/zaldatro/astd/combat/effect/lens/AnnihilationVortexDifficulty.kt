package cn.zaldatro.astd.combat.effect.lens

import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** 湮灭涡旋: per-difficulty values. */
object AnnihilationVortexDifficulty {
    /** Damage of the vortex's collapse, as a fraction of the weapon's damage. */
    val AOE_MULT: ScalingEntry = ScalingEntry(1f, 1.5f, 2.5f)
}
