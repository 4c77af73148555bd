/*
 * Rule that dives a retreating, unphased ship while hard flux stays below 0.25, otherwise
 * returning null.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * !phased && 撤退 + hardFlux < 0.25 → DIVE。
 */
internal object RetreatDiveRule : PhaseRule<PhaseOrder> {
    override val id = "RetreatDive"
    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        // Engagement is not checked, so a retreating ship dives with or without enemies nearby.
        return if (!s.phased &&
            s.retreating && s.hardFluxLevel < PhaseToggleTree.RETREAT_DIVE_HARD_FLUX
        ) PhaseOrder.DIVE else null
    }
}
