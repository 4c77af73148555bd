/*
 * Rule that answers NONE for an unphased ship until MIN_UNPHASE_TIME_SEC (2.5 s) has passed since
 * it last left phase.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * !phased && 散相后 MIN_UNPHASE_TIME_SEC 内 → NONE, 避免散相后立刻再 dive。
 */
internal object StaggerGateRule : PhaseRule<PhaseOrder> {
    override val id = "StaggerGate"
    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (s.phased) return null
        // Strict comparison: at exactly 2.5 s the rule returns null.
        return if (s.timeSinceUnphase < PhaseToggleTree.MIN_UNPHASE_TIME_SEC)
            PhaseOrder.NONE
        else null
    }
}
