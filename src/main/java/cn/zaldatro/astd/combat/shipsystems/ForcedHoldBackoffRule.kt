/*
 * Orders a flank backoff only while the ship is phased and its forced-surface hold timer is
 * positive. Otherwise it returns null.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

object ForcedHoldBackoffRule : PhaseRule<FlankOrder> {

    override val id: String = "ForcedHoldBackoff"

    override fun evaluate(ctx: PhaseDecisionContext): FlankOrder? {
        val s = ctx.situation
        if (s.phased && s.forcedSurfaceHoldSec > 0f) return FlankOrder.BACKOFF
        return null
    }
}
