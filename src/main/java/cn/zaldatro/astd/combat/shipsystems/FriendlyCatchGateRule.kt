/*
 * Returns NONE for an unphased ship whose friendly catch damage reaches 300. Otherwise it returns
 * null, including while phased.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

object FriendlyCatchGateRule : PhaseRule<PhaseOrder> {

    override val id: String = "FriendlyCatchGate"

    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (s.phased) return null
        // Exactly 300 already counts, the same cutoff FluxVentTree uses to rule out a soft-flux
        // vent hold.
        if (s.friendlyCatchDamage >= PhaseToggleTree.FRIENDLY_CATCH_DAMAGE_MIN) return PhaseOrder.NONE
        return null
    }
}
