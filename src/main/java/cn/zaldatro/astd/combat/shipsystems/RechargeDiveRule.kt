/*
 * Rule that dives an unphased ship whose weapons are mostly not ready while an enemy is engaged
 * nearby, provided hard flux is still low.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * !phased && weaponsReadyFrac <= 0.35 + engagedEnemyNear + hardFlux < 0.35 → DIVE。
 */
internal object RechargeDiveRule : PhaseRule<PhaseOrder> {
    override val id = "RechargeDive"
    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (s.phased) return null
        // Bounds differ in strictness: weaponsReadyFrac of exactly 0.35 qualifies, but hard flux
        // of exactly 0.35 does not.
        return if (s.weaponsReadyFrac <= PhaseToggleTree.RECHARGE_DIVE_WEAPONS_FRAC &&
            s.engagedEnemyNear &&
            s.hardFluxLevel < PhaseToggleTree.RECHARGE_DIVE_HARD_FLUX_MAX
        ) PhaseOrder.DIVE else null
    }
}
