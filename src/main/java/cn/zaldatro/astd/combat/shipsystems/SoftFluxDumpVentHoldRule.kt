/*
 * Vent rule that suppresses venting while a soft-flux dump dive applies or is about to, delegating
 * every condition to FluxVentTree.isSoftFluxDumpVentHold.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * softFluxDumpVentHold → SUPPRESS：软幅能留给相位耗散，不排散。
 */
internal object SoftFluxDumpVentHoldRule : PhaseRule<VentOrder> {
    override val id = "SoftFluxDumpVentHold"
    override fun evaluate(ctx: PhaseDecisionContext): VentOrder? =
        if (FluxVentTree.isSoftFluxDumpVentHold(ctx.situation)) VentOrder.SUPPRESS else null
}
