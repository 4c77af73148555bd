/*
 * Rule that keeps a phased ship in phase while press intent is active by answering NONE; outside
 * phase or without intent it returns null and takes no part.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * phased && pressIntentActive → NONE (保持相位)。仅 phased 求值。
 */
internal object PressIntentRule : PhaseRule<PhaseOrder> {
    override val id = "PressIntent"
    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation
        return if (s.phased && s.pressIntentActive) PhaseOrder.NONE else null
    }
}
