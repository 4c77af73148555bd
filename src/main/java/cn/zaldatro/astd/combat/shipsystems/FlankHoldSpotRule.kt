/*
 * Orders HOLD_SPOT while the maneuver drive is active and a flank intent has reached a hold spot in
 * the target's rear arc, the case FlankDriveRule declines; otherwise it returns null.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

object FlankHoldSpotRule : PhaseRule<FlankOrder> {
    override val id: String = "FlankHoldSpot"
    override fun evaluate(ctx: PhaseDecisionContext): FlankOrder? {
        val s = ctx.situation
        if (!FlankAttackTree.maneuverDriveActive(s)) return null
        if (s.flankIntentActive && FlankAttackTree.flankDriveHoldSpot(s)) return FlankOrder.HOLD_SPOT
        return null
    }
}
