/*
 * Rule that keeps a phased ship in phase by answering NONE while its flank intent is active, until
 * the flank run has reached a hold spot behind the target; then it abstains, so the surface rules
 * after it can act.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * phased && flankIntentActive && !flankDriveHoldSpot → NONE (绕后途中保持相位)。
 */
internal object FlankIntentRule : PhaseRule<PhaseOrder> {
    override val id = "FlankIntent"
    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (!s.phased || !s.flankIntentActive) return null
        return if (FlankAttackTree.flankDriveHoldSpot(s)) null else PhaseOrder.NONE
    }
}
