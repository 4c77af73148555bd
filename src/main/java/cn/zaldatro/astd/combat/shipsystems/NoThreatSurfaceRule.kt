/*
 * Orders a phased ship to surface when no engaged enemy is near, incoming damage is low, and no
 * travel-phase hold applies; otherwise returns null.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

object NoThreatSurfaceRule : PhaseRule<PhaseOrder> {
    override val id: String = "NoThreatSurface"

    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (!s.phased) return null
        if (s.engagedEnemyNear) return null
        // Incoming damage must be below half the dive-near threshold for the hull, and a
        // retreating ship with hard flux under 0.35 stays phased.
        if (!(s.incomingNearDamage < PhaseToggleTree.diveNearThreshold(s.maxHull) * 0.5f) ||
            (s.retreating && s.hardFluxLevel < PhaseToggleTree.RETREAT_STAY_HARD_FLUX)
        ) return null
        if (PhaseToggleTree.isTravelPhaseHold(s)) return null
        return PhaseOrder.SURFACE
    }
}
