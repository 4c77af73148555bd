/*
 * Rule that holds a phased ship in phase by answering NONE when own plus friendly damage about to
 * land reaches the hull-scaled soon threshold.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * phased && soon+friendlySoon >= diveSoonThreshold → NONE (保持相位)。
 */
internal object SoonHitGateRule : PhaseRule<PhaseOrder> {
    override val id = "SoonHitGate"
    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (!s.phased) return null
        val defensiveSoon = s.incomingSoonDamage + s.incomingFriendlySoonDamage
        // Example: maxHull 4000 uses the 300 floor, while maxHull 12000 needs 600 combined.
        return if (defensiveSoon >= PhaseToggleTree.diveSoonThreshold(s.maxHull))
            PhaseOrder.NONE
        else null
    }
}
