/*
 * Returns PhaseOrder.NONE while the ship has been phased for under one second, and null otherwise,
 * including whenever it is not phased.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

object MinPhaseTimeRule : PhaseRule<PhaseOrder> {
    override val id: String = "MinPhaseTime"

    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (!s.phased) return null
        return if (s.phaseActiveTime < PhaseToggleTree.MIN_PHASE_TIME_SEC) PhaseOrder.NONE else null
    }
}
