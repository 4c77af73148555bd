/*
 * Phase rule that, for a phased ship, returns NONE when the surfacing position is unsafe and
 * otherwise returns null.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * 上浮安全闸：已相位且上浮位置不安全（[PhaseToggleTree.isSurfaceSafe] 不成立）时给出 [PhaseOrder.NONE]。
 */
internal object SurfaceSafetyGateRule : PhaseRule<PhaseOrder> {
    override val id = "SurfaceSafetyGate"

    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        // An unphased ship is outside this rule, so null leaves the decision to the other rules.
        if (!s.phased) return null

        return if (!PhaseToggleTree.isSurfaceSafe(s)) PhaseOrder.NONE else null
    }
}
