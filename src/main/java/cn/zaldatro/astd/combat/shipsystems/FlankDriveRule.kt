/*
 * Orders DRIVE while the maneuver drive is active, but yields null when a flank intent has already
 * reached a hold spot in the rear arc.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

object FlankDriveRule : PhaseRule<FlankOrder> {
    override val id: String = "FlankDrive"
    override fun evaluate(ctx: PhaseDecisionContext): FlankOrder? {
        val s = ctx.situation
        if (!FlankAttackTree.maneuverDriveActive(s)) return null
        if (s.flankIntentActive && FlankAttackTree.flankDriveHoldSpot(s)) return null
        return FlankOrder.DRIVE
    }
}
