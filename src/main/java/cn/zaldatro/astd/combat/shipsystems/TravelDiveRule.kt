/*
 * Phase rule that returns DIVE for an unphased ship when PhaseToggleTree.isTravelDive holds for
 * its situation, and null otherwise, including whenever the ship is already phased.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * 航行 DIVE：未相位且 [PhaseToggleTree.isTravelDive] 成立 → DIVE。
 */
internal object TravelDiveRule : PhaseRule<PhaseOrder> {
    override val id = "TravelDive"

    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation

        if (s.phased) return null

        return if (PhaseToggleTree.isTravelDive(s)) PhaseOrder.DIVE else null
    }
}
