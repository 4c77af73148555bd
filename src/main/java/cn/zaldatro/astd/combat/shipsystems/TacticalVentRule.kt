/*
 * Vent rule that orders a vent when FluxVentTree.isTacticalVent accepts the situation; otherwise it
 * returns null.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * tacticalVent → VENT：低幅能且多为硬幅能、短时可排完、来袭伤害低时战术排散。
 */
internal object TacticalVentRule : PhaseRule<VentOrder> {
    override val id = "TacticalVent"
    override fun evaluate(ctx: PhaseDecisionContext): VentOrder? =
        if (FluxVentTree.isTacticalVent(ctx.situation)) VentOrder.VENT else null
}
