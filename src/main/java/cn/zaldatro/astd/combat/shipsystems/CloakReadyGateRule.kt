/*
 * While unphased, this rule orders NONE if the cloak is not ready; in every other case it returns
 * null and gives no order.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

object CloakReadyGateRule : PhaseRule<PhaseOrder> {
    override val id: String = "CloakReadyGate"
    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (s.phased) return null
        if (!s.cloakReady) return PhaseOrder.NONE
        return null
    }
}
