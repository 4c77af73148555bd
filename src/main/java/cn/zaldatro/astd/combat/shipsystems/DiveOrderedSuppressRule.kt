/*
 * Vent rule that suppresses venting on the tick the toggle tree orders a dive; otherwise it
 * returns null.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * cloakOrder == DIVE → SUPPRESS：即将入相时不排散。
 */
internal object DiveOrderedSuppressRule : PhaseRule<VentOrder> {
    override val id = "DiveOrderedSuppress"
    override fun evaluate(ctx: PhaseDecisionContext): VentOrder? =
        if (ctx.cloakOrder == PhaseOrder.DIVE) VentOrder.SUPPRESS else null
}
