/*
 * Phase rule that orders DIVE for an unphased ship whose near incoming damage reaches a threshold
 * derived from its max hull.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * 威胁闪避：未相位时，近距来袭伤害 ≥ diveNearThreshold(maxHull) → DIVE。
 * 前方有友军屏障时阈值 ×2。
 */
internal object ThreatDiveRule : PhaseRule<PhaseOrder> {
    override val id = "ThreatDive"

    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (s.phased) return null

        // A friendly screen ahead doubles the bar: if diveNearThreshold returns 1000, DIVE needs
        // at least 2000 incoming near damage, and the comparison includes equality.
        val screenMult = if (s.friendlyScreenAhead) PhaseToggleTree.SCREENED_DIVE_THRESHOLD_MULT else 1f

        if (s.incomingNearDamage >= PhaseToggleTree.diveNearThreshold(s.maxHull) * screenMult) {
            return PhaseOrder.DIVE
        }

        return null
    }
}
