/*
 * Rule that dives an unphased ship to dump soft flux, delegating every condition to
 * PhaseToggleTree.isSoftFluxDumpDive.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * !phase + cloakReady + engaged + softFlux >= 0.35 + fluxLevel < 0.75 + 近距伤害低 → DIVE.
 */
internal object SoftFluxDumpDiveRule : PhaseRule<PhaseOrder> {
    override val id = "SoftFluxDumpDive"
    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (s.phased) return null
        // Only DIVE or null comes out; a failed helper check returns null rather than NONE.
        return if (PhaseToggleTree.isSoftFluxDumpDive(s)) PhaseOrder.DIVE else null
    }
}
