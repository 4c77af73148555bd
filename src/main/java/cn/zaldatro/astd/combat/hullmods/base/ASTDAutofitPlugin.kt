/*
 * The mod's autofit side of dual-mode ships: the dual-mode code asks it which mode a variant has active.
 */
package cn.zaldatro.astd.combat.hullmods.base

import com.fs.starfarer.api.combat.ShipVariantAPI

object ASTDAutofitPlugin {

    /** variant 上当前激活的模式 id（装有哪种模式插件）；两种都未装时为 null。 */
    fun activeDualModeId(variant: ShipVariantAPI, config: ASTDDualModeRegistry.Config): String? = when {
        variant.hasHullMod(config.automatedModeId) -> config.automatedModeId
        variant.hasHullMod(config.crewedModeId) -> config.crewedModeId
        else -> null
    }
}
