/*
 * Rule that orders a surface from phase when an engaged enemy is near, the ship sits in the
 * target's rear arc, weapon coverage is at most 1 and the situation marks the rear surface
 * distance as safe.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * 攻击窗口: 已相位 + 有交战敌 + 目标弧后 + weaponCoverage <= REAR_SURFACE_MAX_COVERAGE
 * + rearSurfaceDistanceSafe → SURFACE。
 */
internal object RearSurfaceRule : PhaseRule<PhaseOrder> {
    override val id = "RearSurface"

    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (!s.phased) return null
        return if (
            s.engagedEnemyNear &&
            s.inTargetRearArc &&
            s.weaponCoverage <= PhaseToggleTree.REAR_SURFACE_MAX_COVERAGE &&
            s.rearSurfaceDistanceSafe
        ) {
            PhaseOrder.SURFACE
        } else null
    }
}
