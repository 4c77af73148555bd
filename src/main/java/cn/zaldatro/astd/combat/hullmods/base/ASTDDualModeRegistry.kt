/*
 * Tells which hulls are dual-mode ships and which hullmods carry their switcher and their two modes. The
 * entries are data: one row per dual-mode hull in data/config/astd_dual_mode.csv, read once through the
 * host's settings and looked up by the variant's base hull id.
 */
package cn.zaldatro.astd.combat.hullmods.base

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.ShipVariantAPI

/** 双模式船体表：船体 id -> 模式开关与两种模式插件 id。 */
object ASTDDualModeRegistry {

    const val TABLE_PATH = "data/config/astd_dual_mode.csv"

    /** 一艘双模式船的模式开关插件 id，以及载人 / 自动化两种模式插件 id。 */
    data class Config(val switcherId: String, val crewedModeId: String, val automatedModeId: String)

    private val configs: Map<String, Config> by lazy {
        val rows = Global.getSettings().loadCSV(TABLE_PATH)
        (0 until rows.length()).map { rows.getJSONObject(it) }.associate { row ->
            row.getString("hull_id") to Config(
                row.getString("switcher_id"), row.getString("crewed_mode_id"), row.getString("automated_mode_id")
            )
        }
    }

    /** 该 variant 的双模式配置；非双模式船返回 null。 */
    fun configForVariant(variant: ShipVariantAPI): Config? = configs[variant.hullSpec.baseHullId]
}
