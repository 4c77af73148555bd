/*
 * Rule that dives an unphased, engaged ship with low hard flux once half or more of its weapons,
 * or of its engines, are disabled.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * !phased && engagedEnemyNear && hardFlux < 0.5
 * && (weaponsDisabledFrac >= 0.5 || enginesDisabledFrac >= 0.5) → DIVE。
 */
internal object RepairDiveRule : PhaseRule<PhaseOrder> {
    override val id = "RepairDive"
    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (s.phased) return null
        // Either fraction alone suffices: weapons 0.5 with engines 0 dives, while hard flux of
        // exactly 0.5 blocks it because that bound is strict.
        return if (s.engagedEnemyNear &&
            s.hardFluxLevel < PhaseToggleTree.REPAIR_DIVE_HARD_FLUX_MAX &&
            (s.weaponsDisabledFrac >= PhaseToggleTree.REPAIR_DIVE_DISABLED_FRAC ||
                s.enginesDisabledFrac >= PhaseToggleTree.REPAIR_DIVE_DISABLED_FRAC)
        ) PhaseOrder.DIVE else null
    }
}
