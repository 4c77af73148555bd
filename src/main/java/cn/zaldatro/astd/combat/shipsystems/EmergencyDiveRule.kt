/*
 * Orders an unphased ship to DIVE when near-term incoming damage, including damage aimed at
 * friendlies, crosses a hull-scaled threshold.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

object EmergencyDiveRule : PhaseRule<PhaseOrder> {
    override val id: String = "EmergencyDive"
    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (s.phased) return null
        // 近期来袭伤害过高时紧急闪现；友舰承接风险高时仅在自身危急时才闪现。
        val defensiveSoon = s.incomingSoonDamage + s.incomingFriendlySoonDamage
        val screenMult = if (s.friendlyScreenAhead) PhaseToggleTree.SCREENED_DIVE_THRESHOLD_MULT else 1f
        val selfCritical = defensiveSoon >= s.maxHull * 0.2f
        val friendlyRisk = s.friendlyCatchDamage >= PhaseToggleTree.FRIENDLY_CATCH_DAMAGE_MIN
        // A friendly screen ahead doubles the threshold. Friendly catch damage of 300 or more
        // blocks the dive unless soon damage reaches 20% of hull; for example, 400 on a 2000 hull.
        if (defensiveSoon >= PhaseToggleTree.diveSoonThreshold(s.maxHull) * screenMult &&
            (!friendlyRisk || selfCritical)
        ) {
            return PhaseOrder.DIVE
        }
        return null
    }
}
