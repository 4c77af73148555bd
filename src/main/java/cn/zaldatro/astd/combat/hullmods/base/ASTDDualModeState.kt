/*
 * The dual-mode state of a variant: the hullmod of its active mode (crewed or automated), kept beside the
 * switcher hullmod that the player removes on the refit screen to flip the mode. An automated ship takes
 * only an AI core as captain; a crewed ship takes no AI core.
 */
package cn.zaldatro.astd.combat.hullmods.base

import com.fs.starfarer.api.combat.ShipVariantAPI
import com.fs.starfarer.api.fleet.FleetMemberAPI

private const val ASTD_HULL_PREFIX = "astd_"

/** 是否为本 mod 的舰船（基础船体 id 以 astd_ 开头）。 */
fun isASTDShipVariant(variant: ShipVariantAPI): Boolean = variant.hullSpec.baseHullId.startsWith(ASTD_HULL_PREFIX)

/** variant 是否留有双模式状态（装有任一模式插件）。 */
fun hasASTDDualModeState(variant: ShipVariantAPI, config: ASTDDualModeRegistry.Config): Boolean =
    variant.hasHullMod(config.crewedModeId) || variant.hasHullMod(config.automatedModeId)

/** variant 当前是否为自动化模式。 */
fun hasASTDDualModeAutomated(variant: ShipVariantAPI, config: ASTDDualModeRegistry.Config): Boolean =
    variant.hasHullMod(config.automatedModeId)

/**
 * 补齐双模式状态：尚无模式插件时装上载人模式。
 * [member] 非空时随后清理与当前模式不兼容的指挥官。
 */
fun ensureASTDDualModeState(variant: ShipVariantAPI, config: ASTDDualModeRegistry.Config, member: FleetMemberAPI?) {
    if (!hasASTDDualModeState(variant, config)) variant.addMod(config.crewedModeId)
    member?.let { clearIncompatibleDualModeCaptain(it, config) }
}

/**
 * 切换到 [modeId]：卸下另一种模式插件，装上 [modeId]。
 * [member] 非空时随后清理与新模式不兼容的指挥官。
 */
fun activateDualMode(variant: ShipVariantAPI, config: ASTDDualModeRegistry.Config, modeId: String, member: FleetMemberAPI?) {
    for (id in listOf(config.crewedModeId, config.automatedModeId)) if (id != modeId) variant.removeMod(id)
    variant.addMod(modeId)
    member?.let { clearIncompatibleDualModeCaptain(it, config) }
}

/** 清理与当前模式不兼容的指挥官：自动化模式只容 AI 核心，载人模式不容 AI 核心。 */
fun clearIncompatibleDualModeCaptain(member: FleetMemberAPI, config: ASTDDualModeRegistry.Config) {
    val variant = member.variant ?: return
    val captain = member.captain ?: return
    if (captain.isDefault) return
    if (captain.isAICore != hasASTDDualModeAutomated(variant, config)) member.captain = null
}
