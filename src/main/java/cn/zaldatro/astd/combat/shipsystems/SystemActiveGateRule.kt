/*
 * Phase rule that holds an unphased ship at NONE while its system is active; in every other case
 * it returns null and defers to the other rules.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * 系统生效闸：未相位且系统生效中时给出 [PhaseOrder.NONE]。
 */
internal object SystemActiveGateRule : PhaseRule<PhaseOrder> {
    override val id = "SystemActiveGate"

    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        if (s.phased) return null  // 相位中不介入

        return if (s.systemActive) PhaseOrder.NONE else null
    }
}
