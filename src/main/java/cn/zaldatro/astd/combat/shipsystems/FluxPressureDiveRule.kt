/*
 * Orders a phase dive when an unphased ship has at least 90% flux, less than half of it hard, and
 * an engaged enemy near. In every other case, including while already phased, it returns null.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

object FluxPressureDiveRule : PhaseRule<PhaseOrder> {

    override val id: String = "FluxPressureDive"

    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (s.phased) return null

        if (s.fluxLevel >= PhaseToggleTree.DIVE_FLUX_LEVEL && s.hardFluxLevel < PhaseToggleTree.DIVE_HARD_FLUX_MAX && s.engagedEnemyNear) {
            return PhaseOrder.DIVE
        }
        return null
    }
}
