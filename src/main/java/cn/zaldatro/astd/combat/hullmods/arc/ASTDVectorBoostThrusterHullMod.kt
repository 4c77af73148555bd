/*
 * Applies a speed-dependent buff in combat. On each unpaused frame, advanceInCombat divides the
 * ship's current speed by its max speed. It turns that ratio into a percent bonus on acceleration,
 * deceleration and turning, and into a mass scaled from a recorded base mass. It also sets a
 * zero-flux boost multiplier from hard flux. Every stat modifier uses STAT_ID, so release can
 * remove them all once the ship is a hulk, dead, or no longer has the hullmod. The base mass and
 * the system owner flag live in the combat engine's custom data, keyed per ship id. Mass is
 * written only while no owner flag exists. Incompatible hullmods are queued for stripping at both
 * creation stages, and the queue is drained again every frame.
 */
package cn.zaldatro.astd.combat.hullmods.arc

import cn.zaldatro.astd.combat.hullmods.HullmodIncompatibility
import cn.zaldatro.astd.combat.hullmods.base.IncompatibleHullmodStripper
import cn.zaldatro.astd.combat.hullmods.base.signedPercentOf
import cn.zaldatro.astd.ui.dsl.HullmodTheme
import cn.zaldatro.astd.ui.dsl.HullmodThemes
import cn.zaldatro.astd.ui.dsl.HullmodTone
import cn.zaldatro.astd.ui.dsl.hl
import cn.zaldatro.astd.ui.dsl.hullmodCard
import cn.zaldatro.astd.ui.dsl.v
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.BaseHullMod
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.MutableShipStatsAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.ui.TooltipMakerAPI
import java.awt.Color

/**
 * **矢量增速引擎** (`astd_vector_boost_thruster`) —— ARC 阵营**战斗**增益,按当前速度调整机动、质量与零幅加速。
 *
 * - **tooltip**:[addPostDescriptionSection] 以 [HullmodTheme] 卡片展示效果与不兼容插件。
 * - **数值**:[VectorBoostThrusterTuning] 的纯函数(速度比 → 机动 / 质量;硬幅能 → 零幅倍率)。
 * - **战斗效果**:[advanceInCombat] 每帧按速度比重写机动 / 零幅 / 质量。
 *
 * 与 [FORBIDDEN_HULLMOD_IDS] 互斥(自动剥离),逻辑见 [IncompatibleHullmodStripper]。
 * 质量在 [VectorBoostThrusterTuning.massOwnerKey] 存在时让出给系统;[release] 恢复记录的基础质量。
 */
@Suppress("MagicNumber")
class ASTDVectorBoostThrusterHullMod : BaseHullMod() {

    /** 请求剥离不兼容插件。 */
    override fun applyEffectsBeforeShipCreation(hullSize: ShipAPI.HullSize, stats: MutableShipStatsAPI, id: String) {
        // Before the ship exists, only the variant can be used, so the strip is only queued here.
        // It runs when a later drainPending call empties the queue.
        IncompatibleHullmodStripper.requestStrip(stats.variant, FORBIDDEN_HULLMOD_IDS, HULLMOD_ID)
    }

    /** 请求剥离不兼容插件。 */
    override fun applyEffectsAfterShipCreation(ship: ShipAPI, id: String) {
        IncompatibleHullmodStripper.requestStrip(ship.variant, FORBIDDEN_HULLMOD_IDS, HULLMOD_ID)
        // 立即执行排队中的剥离请求
        IncompatibleHullmodStripper.drainPending()
    }

    /** 剥离兜底 + 机动 + 零幅 + 质量(被系统占用时跳过) */
    override fun advanceInCombat(ship: ShipAPI, amount: Float) {
        // This runs before the engine, pause and liveness checks, so queued strips still happen on
        // frames whose buff logic is skipped.
        IncompatibleHullmodStripper.drainPending()
        val engine = Global.getCombatEngine() ?: return
        if (engine.isPaused) return
        // A null variant counts as not having the hullmod, so the buff is removed rather than left
        // in place.
        if (ship.isHulk || !ship.isAlive || ship.variant?.hasHullMod(HULLMOD_ID) != true) {
            release(engine, ship)
            return
        }
        val ms = ship.mutableStats
        // Example: velocity (300, 400) gives speed 500. With maxSpeed 250 the ratio caps at 1,
        // which gives +100% maneuvering and twice the base mass. A speed of 125 gives ratio 0.5,
        // which means +50% and 1.5× mass.
        val ratio = VectorBoostThrusterTuning.speedRatio(
            vectorSpeed(ship.velocity.x, ship.velocity.y),
            ship.maxSpeed
        )
        val maneuver = VectorBoostThrusterTuning.maneuverPercent(ratio)
        // Each frame reuses the same STAT_ID, so this frame's value takes the place of the last
        // one and follows the current ratio.
        ms.acceleration.modifyPercent(STAT_ID, maneuver)
        ms.deceleration.modifyPercent(STAT_ID, maneuver)
        ms.turnAcceleration.modifyPercent(STAT_ID, maneuver)
        ms.maxTurnRate.modifyPercent(STAT_ID, maneuver)
        // 零幅加速倍率随硬幅能线性衰减
        ms.zeroFluxSpeedBoost.modifyMult(
            STAT_ID,
            VectorBoostThrusterTuning.zeroFluxMult(ship.hardFluxLevel)
        )
        // 零幅加速在任意幅能水平下都生效
        ms.zeroFluxMinimumFluxLevel.modifyFlat(STAT_ID, ALWAYS_ON_ZERO_FLUX_LEVEL)
        // 质量只在系统尚未占用时跟随速度缩放
        if (!VectorBoostThrusterTuning.isMassOwnedBySystem(engine.getCustomData(), ship.id)) {
            writeMass(engine, ship, ratio)
        }
    }

    /** 增益展示 + 不兼容提示 */
    override fun addPostDescriptionSection(
        tooltip: TooltipMakerAPI,
        hullSize: ShipAPI.HullSize,
        ship: ShipAPI?,
        width: Float,
        isForModSpec: Boolean,
    ) {
        hullmodCard(tooltip, width, THEME, spec?.displayName) {
            para("ui.hullmod.vector_boost_thruster.desc")
            heading("ui.hullmod.export.section.effect")
            table {
                // The mass and maneuvering rows both show MAX_SPEED_BONUS_FRACTION, because that
                // one fraction sets both full-speed bonuses.
                row("ui.hullmod.vector_boost_thruster.table.mass.label",
                    "ui.hullmod.vector_boost_thruster.table.mass.value",
                    HullmodTone.DEFAULT, HullmodTone.HIGHLIGHT,
                    v("pct", signedPercentOf(VectorBoostThrusterTuning.MAX_SPEED_BONUS_FRACTION)))
                row("ui.hullmod.vector_boost_thruster.table.maneuver.label",
                    "ui.hullmod.vector_boost_thruster.table.maneuver.value",
                    HullmodTone.DEFAULT, HullmodTone.HIGHLIGHT,
                    v("pct", signedPercentOf(VectorBoostThrusterTuning.MAX_SPEED_BONUS_FRACTION)))
                row("ui.hullmod.vector_boost_thruster.table.zero_flux.label",
                    "ui.hullmod.vector_boost_thruster.table.zero_flux.value",
                    HullmodTone.DEFAULT, HullmodTone.HIGHLIGHT)
            }
            // With the current tuning this fills in 50 for the full boost, 80 for the hard-flux
            // percent where decay ends, and 10 for the floor percent.
            para("ui.hullmod.vector_boost_thruster.line.zero_flux",
                v("full", VectorBoostThrusterTuning.ZERO_FLUX_FULL_FLAT.toInt()),
                v("hard", (VectorBoostThrusterTuning.HARD_FLUX_DECAY_END * 100).toInt()),
                v("floor", (VectorBoostThrusterTuning.ZERO_FLUX_FLOOR_FRACTION * 100).toInt()))
            heading("ui.hullmod.vector_boost_thruster.section.limits")
            para("ui.hullmod.vector_boost_thruster.line.limits")
            for (name in incompatibleNames()) {
                para("ui.hullmod.vector_boost_thruster.line.limit_hullmod", v("name", name),
                    hl("#", HullmodTone.RED), hl(name, HullmodTone.RED))
            }
        }
    }

    /** 不在船厂插件选择列表中显示 */
    override fun showInRefitScreenModPickerFor(ship: ShipAPI): Boolean = false

    override fun getBorderColor(): Color = THEME.borderColor
    override fun getNameColor(): Color = THEME.nameColor

    /**
     * Sets mass to base × (1 + ratio). Because the base is cached once and reused, the scaling is
     * never applied on top of an already scaled mass. If no base can be resolved, the ship's mass
     * is left unchanged.
     */
    private fun writeMass(engine: CombatEngineAPI, ship: ShipAPI, ratio: Float) {
        val base = VectorBoostThrusterTuning.resolveBaseMass(
            engine.getCustomData(),
            ship.id,
            ship.mass
        ) ?: return
        ship.mass = VectorBoostThrusterTuning.scaledMass(base, ratio)
    }

    /**
     * Removes every STAT_ID modifier, then restores the recorded base mass. releaseBaseMass
     * deletes that record, so later calls on a dead ship find nothing and leave mass alone.
     */
    private fun release(engine: CombatEngineAPI, ship: ShipAPI) {
        val ms = ship.mutableStats
        ms.acceleration.unmodify(STAT_ID)
        ms.deceleration.unmodify(STAT_ID)
        ms.turnAcceleration.unmodify(STAT_ID)
        ms.maxTurnRate.unmodify(STAT_ID)
        ms.zeroFluxSpeedBoost.unmodifyMult(STAT_ID)
        ms.zeroFluxMinimumFluxLevel.unmodify(STAT_ID)
        // 质量:仅恢复本插件记录的基础质量;被系统占用时不写入
        val base = VectorBoostThrusterTuning.releaseBaseMass(engine.getCustomData(), ship.id) ?: return
        ship.mass = base
    }

    companion object {
        /** 由控制器给出的不兼容插件 id。 */
        internal val FORBIDDEN_HULLMOD_IDS: Set<String> =
            HullmodIncompatibility.forbiddenByController("astd_vector_boost_thruster")

        private const val HULLMOD_ID = "astd_vector_boost_thruster"
        private const val STAT_ID = "astd_vector_boost_thruster"
        /** tooltip 中列出的不兼容插件 id。 */
        private val INCOMPATIBLE_DISPLAY_IDS: List<String> =
            listOf("unstable_injector", "auxiliarythrusters", "safetyoverrides")
        private const val ALWAYS_ON_ZERO_FLUX_LEVEL = 1f

        /** ARC 主题。 */
        private val THEME: HullmodTheme = HullmodThemes.ARC

        /**
         * Reads each display id's spec name from global settings every time the tooltip is built.
         */
        private fun incompatibleNames(): List<String> =
            INCOMPATIBLE_DISPLAY_IDS.map { Global.getSettings().getHullModSpec(it).displayName }
    }
}
