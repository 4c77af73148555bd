/*
 * While phased, acts when the forced-surface trigger fires and lethal hold does not apply.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

object ForcedSurfaceRule : PhaseRule<PhaseOrder> {

    override val id: String = "ForcedSurface"

    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (!s.phased) return null

        val holdForLethal = PhaseToggleTree.isHoldForLethal(s)
        if (!PhaseToggleTree.isForcedSurfaceTrigger(s) || holdForLethal) return null

        // Surfacing waits for a safe moment unless the hold has reached 6 seconds. Until then it
        // returns NONE rather than null.
        return if (PhaseToggleTree.isSurfaceSafe(s) || s.forcedSurfaceHoldSec >= PhaseToggleTree.FORCED_SURFACE_HOLD_MAX_SEC) {
            PhaseOrder.SURFACE
        } else {
            PhaseOrder.NONE
        }
    }
}
