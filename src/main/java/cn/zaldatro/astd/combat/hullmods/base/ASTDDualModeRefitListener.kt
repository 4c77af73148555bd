/*
 * Reacts to a dual-mode ship's variant being saved on the refit screen. With the switcher hullmod
 * present it tops up the dual-mode state. Without the switcher but with leftover state, it flips
 * the mode and reinstalls the switcher. In both cases it then clears captains incompatible with
 * the current mode.
 */
package cn.zaldatro.astd.combat.hullmods.base

import com.fs.starfarer.api.GameState
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.campaign.econ.MarketAPI
import com.fs.starfarer.api.campaign.listeners.RefitScreenListener
import com.fs.starfarer.api.fleet.FleetMemberAPI

/**
 * 装配界面保存变体时的监听器：使双模式状态与模式开关保持一致，
 * 并清理与当前模式不兼容的指挥官。
 */
class ASTDDualModeRefitListener : RefitScreenListener {

    private val log = Global.getLogger(ASTDDualModeRefitListener::class.java)

    override fun reportFleetMemberVariantSaved(member: FleetMemberAPI, dockedAt: MarketAPI?) {
        // 主菜单期无战役上下文，跳过。
        if (Global.getCurrentState() == GameState.TITLE) return
        val variant = member.variant ?: return
        if (!isASTDShipVariant(variant)) return
        val config = ASTDDualModeRegistry.configForVariant(variant) ?: return // 该 variant 非双模式船，跳过
        if (variant.hasHullMod(config.switcherId)) {
            // 已装模式开关：补齐双模式状态。
            ensureASTDDualModeState(variant, config, null)
        } else {
            // 未装模式开关但留有双模式状态：切换到与当前相反的模式并补回开关。
            if (!hasASTDDualModeState(variant, config)) return // 无双模式状态，无须处理
            val automated = hasASTDDualModeAutomated(variant, config)
            // Flips the mode: an automated variant goes to the crewed mode id, any other variant
            // goes to the automated one.
            val keep = if (automated) config.crewedModeId else config.automatedModeId
            activateDualMode(variant, config, keep, null)
            // Reinstalling the switcher makes the next save of this variant take the ensure branch
            // instead of flipping again.
            variant.addMod(config.switcherId)
            log.info("[ASTD] 舰船 ${member.id} 在保存装配时切换至 $keep")
        }
        clearIncompatibleDualModeCaptain(member, config)
    }
}
