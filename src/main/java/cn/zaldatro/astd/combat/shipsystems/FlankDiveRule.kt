/*
 * Orders an unphased ship to DIVE whenever FlankAttackTree.isFlankDive accepts the situation;
 * otherwise it returns null.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

object FlankDiveRule : PhaseRule<PhaseOrder> {
    override val id: String = "FlankDive"
    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (s.phased) return null
        if (FlankAttackTree.isFlankDive(s)) return PhaseOrder.DIVE
        return null
    }
}
