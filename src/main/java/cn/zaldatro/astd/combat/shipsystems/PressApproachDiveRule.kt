/*
 * Rule that orders a dive when the ship is out of phase and PhaseToggleTree.isPressApproachDive
 * holds; otherwise it abstains with null.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * !phased && [PhaseToggleTree.isPressApproachDive] → DIVE: 目标远在武器范围外时相位逼近。
 */
internal object PressApproachDiveRule : PhaseRule<PhaseOrder> {
    override val id = "PressApproach"
    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        // The helper rechecks phased itself, so this early return only skips its work.
        if (s.phased) return null
        return if (PhaseToggleTree.isPressApproachDive(s)) PhaseOrder.DIVE else null
    }
}
