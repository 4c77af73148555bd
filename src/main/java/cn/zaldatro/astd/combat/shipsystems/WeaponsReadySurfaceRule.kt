/*
 * Rule that surfaces a phased ship with an engaged enemy near once at least
 * WEAPONS_READY_SURFACE_FRAC of its weapons are ready again; the mirror of RechargeDiveRule.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * phased && engagedEnemyNear && weaponsReadyFrac >= 0.6 → SURFACE。
 */
internal object WeaponsReadySurfaceRule : PhaseRule<PhaseOrder> {
    override val id = "WeaponsReadySurface"
    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (!s.phased) return null
        return if (s.engagedEnemyNear &&
            s.weaponsReadyFrac >= PhaseToggleTree.WEAPONS_READY_SURFACE_FRAC
        ) PhaseOrder.SURFACE else null
    }
}
