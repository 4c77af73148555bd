/*
 * While phased, this rule orders NONE once weapon coverage exceeds 3; when unphased or at lower
 * coverage it returns null.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

object CoverageGateRule : PhaseRule<PhaseOrder> {
    override val id: String = "CoverageGate"
    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (!s.phased) return null
        if (s.weaponCoverage > PhaseToggleTree.SURFACE_COVERAGE_MAX) return PhaseOrder.NONE
        return null
    }
}
