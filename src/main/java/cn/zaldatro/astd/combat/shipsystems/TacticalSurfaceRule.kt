/*
 * Phase rule that orders SURFACE when a phased ship's system is ready and an engaged enemy is
 * near, and returns null otherwise, including whenever the ship is unphased.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseRule

/**
 * 战术上浮：相位中、系统就绪且附近有正在交战的敌舰 → SURFACE。
 */
internal object TacticalSurfaceRule : PhaseRule<PhaseOrder> {
    override val id = "TacticalSurface"

    override fun evaluate(ctx: PhaseDecisionContext): PhaseOrder? {
        val s = ctx.situation

        if (!s.phased) return null

        return if (s.systemReady && s.engagedEnemyNear) PhaseOrder.SURFACE else null
    }
}
