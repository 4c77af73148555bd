/*
 * Runs a ship system that pulls soft and hard flux from nearby same-side ships into the activating
 * ship, while cutting its own rate of fire and mobility and raising its dissipation. Each frame,
 * apply resolves the tuning values, applies the self stats, gathers allies in range, serves the
 * fullest allies first from one shared per-frame flux budget, then updates the link visuals and
 * counters. Per-target link state lives in the combat engine's custom data under a key built from
 * the ship id, so it persists across frames and is removed by teardown. unapply reverses every
 * stat change and tears the links down.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.hullmods.arc.ASTDArcCombatUtil
import cn.zaldatro.astd.combat.hullmods.arc.ASTDArcProductionVfx
import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl
import cn.zaldatro.astd.internal.i18n.I18n
import cn.zaldatro.astd.renderer.effect.system.GravTimeflowLinkVfx
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.FluxTrackerAPI
import com.fs.starfarer.api.combat.MutableShipStatsAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ShipSystemAPI
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript
import com.fs.starfarer.api.plugins.ShipSystemStatsScript
import kotlin.math.min
import kotlin.math.roundToInt
import org.apache.log4j.Logger
import org.lazywizard.lazylib.MathUtils

/**
 * Arc Shared Flux Network ship system: pulls flux from nearby allied ships into this ship,
 * trading weapon rate of fire and mobility for extra dissipation, and draws link visuals
 * for the active transfers.
 *
 * Non-finite or non-positive frame values are guarded to prevent NaN propagation.
 */
class FluxLinkNetworkSystemStats : BaseShipSystemScript() {

    /**
     * Per-target state kept between frames: the attached visual, if any, and an exponentially
     * smoothed transfer rate in flux per second that drives the visual's intensity.
     */
    private class LinkState {
        var link: GravTimeflowLinkVfx? = null
        var smoothedRate: Float = 0f
    }

    override fun apply(
        stats: MutableShipStatsAPI,
        id: String,
        state: ShipSystemStatsScript.State,
        effectLevel: Float
    ) {
        val engine = Global.getCombatEngine() ?: return
        if (engine.isPaused) return

        val ship = stats.entity as? ShipAPI ?: return
        if (!effectLevel.isFinite()) {
            reportNonFinite("effectLevel", effectLevel, ship)
            teardown(engine, ship)
            return
        }
        if (ship.isHulk || ship.hitpoints <= 0f) {
            teardown(engine, ship)
            return
        }

        val level = effectLevel.coerceIn(0f, 1f)
        // Once flux passes 90% the system is switched off, but this frame still applies stats and
        // transfers; isUsable uses the same threshold to block reactivation.
        ship.fluxTracker?.let { tracker ->
            if (tracker.fluxLevel > FluxLinkNetworkTuning.AUTO_DEACTIVATE_FLUX_LEVEL) {
                ship.system?.deactivate()
            }
        }
        // The second argument is whether the ship's owner is 0, so the two sides can resolve
        // different tuning.
        val values = FluxLinkNetworkTuning.resolve(DifficultyTuningImpl, ship.owner == 0)
        applySelfStats(stats, id, values, level)
        // Stats are applied before this early return so that they keep following the ramp down to
        // zero; only the links are cleared.
        if (level <= 0.001f) {
            teardown(engine, ship)
            return
        }

        val rawDelta = engine.getElapsedInLastFrame()
        if (!rawDelta.isFinite() || rawDelta <= 0f) {
            reportNonFinite("elapsedInLastFrame", rawDelta, ship)
            return
        }
        // Capping the frame time at 0.25 s bounds how much flux one frame can move after a stall.
        val delta = rawDelta.coerceAtMost(0.25f)
        val range = ASTDArcCombatUtil.effectiveSystemRange(ship, values.range)
        if (!range.isFinite() || range <= 0f) {
            reportNonFinite("range", range, ship)
            return
        }

        val localLinks = links(engine, ship)
        val active = HashSet<String>()
        val dissipation = ship.mutableStats.fluxDissipation.modifiedValue
        if (!dissipation.isFinite() || dissipation <= 0f) {
            reportNonFinite("dissipation", dissipation, ship)
            return
        }
        // Flooring at 1 keeps the intensity division finite when level is near zero.
        val maxIntensityRate = (dissipation * values.transferRate * level).coerceAtLeast(1f)
        var activeCount = 0
        var transferred = 0f
        val candidates = ArrayList<Pair<ShipAPI, Float>>()
        for (target in engine.getShips()) {
            if (!isValidTarget(ship, target)) continue
            val distance = MathUtils.getDistance(ship.location, target.location)
            if (distance > range) continue
            if (target.fluxTracker == null) continue
            active.add(target.id)
            // Efficiency depends only on distance as a fraction of range, from 0 at the source to
            // 1 at the edge.
            val efficiency = FluxLinkNetworkTuning.efficiencyOf(distance / range)
            candidates.add(target to efficiency)
        }

        if (candidates.size > 1) {
            // Allies are served in order of highest flux level first, so the fullest ones get the
            // limited budget before the others.
            candidates.sortByDescending { pair -> pair.first.fluxTracker.fluxLevel }
        }
        // One budget shared by all targets per frame: at 500 dissipation, level 1 and a 0.02 s
        // frame it is 500*2*1*0.02 = 20 flux.
        var sourceAvailableBudget = dissipation * FluxLinkNetworkTuning.TOTAL_RATE_CAP * level * delta
        for (pair in candidates) {
            val target = pair.first
            val efficiency = pair.second
            val targetTracker = target.fluxTracker ?: continue
            val softRate = dissipation * values.transferRate * efficiency * level
            val hardRate = softRate * values.hardTransferMult
            val moved = transferFlux(
                ship.fluxTracker, targetTracker,
                softRate * delta, hardRate * delta, sourceAvailableBudget
            )
            // Each transfer is deducted, so later, less full allies get only what remains of the
            // budget.
            sourceAvailableBudget = (sourceAvailableBudget - moved).coerceAtLeast(0f)
            transferred += moved
            val linkState = localLinks.getOrPut(target.id) { LinkState() }
            // delta is known to be positive here, so this turns the flux moved this frame into a
            // per-second rate.
            val rate = moved / delta
            // Exponential smoothing: with delta 0.02 the factor is 0.06, so the smoothed rate
            // moves 6% of the way toward this frame's rate.
            val smoothing = (delta * RATE_SMOOTHING).coerceIn(0f, 1f)
            linkState.smoothedRate += (rate - linkState.smoothedRate) * smoothing
            val intensity = (linkState.smoothedRate / maxIntensityRate).coerceIn(0f, 1f)
            // Links below 3% of the maximum rate are hidden so that a trickle of transfer shows no
            // visual.
            if (intensity > FluxLinkNetworkTuning.LINK_VISIBLE_INTENSITY) {
                if (linkState.link == null) {
                    linkState.link = GravTimeflowLinkVfx.attach(
                        engine, target, ship, GravTimeflowLinkVfx.FLUX_LINK,
                        "astd_arc_shared_flux_network",
                        LINK_FADE_IN, LINK_FADE_OUT
                    )
                }
                linkState.link?.update(delta, level, intensity)
                activeCount++
                maintainTargetStatus(engine, ship, target, linkState.smoothedRate)
            } else {
                linkState.link?.dispose()
                linkState.link = null
            }
        }

        val iterator = localLinks.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // Drops state for allies that left range or became invalid this frame, and for links
            // whose smoothed rate has fallen to zero, disposing their visuals first.
            if (entry.key !in active || entry.value.smoothedRate <= 0f) {
                entry.value.link?.dispose()
                iterator.remove()
            }
        }
        // The transferred total and the number of frames with any transfer are added to engine
        // counters; a non-finite sum is only reported.
        if (transferred.isFinite()) {
            ASTDArcProductionVfx.incrementCounter(
                engine,
                "fluxLinkTransferredFlux",
                transferred.roundToInt()
            )
            if (transferred > 0f) ASTDArcProductionVfx.incrementCounter(
                engine,
                "fluxLinkTransferFrames"
            )
        } else {
            reportNonFinite("transferredThisFrame", transferred, ship)
        }
        ASTDArcProductionVfx.setCounter(engine, "fluxLinkActiveLinks", activeCount)
    }

    override fun unapply(stats: MutableShipStatsAPI, id: String) {
        // Removes every modifier added by applySelfStats under the same id; the links are then
        // torn down when the ship and engine are available.
        stats.ballisticRoFMult.unmodifyMult(id)
        stats.energyRoFMult.unmodifyMult(id)
        stats.missileRoFMult.unmodifyMult(id)
        stats.maxSpeed.unmodifyMult(id)
        stats.acceleration.unmodifyMult(id)
        stats.deceleration.unmodifyMult(id)
        stats.maxTurnRate.unmodifyMult(id)
        stats.turnAcceleration.unmodifyMult(id)
        stats.fluxDissipation.unmodifyMult(id)
        stats.hardFluxDissipationFraction.unmodifyFlat(id)
        val ship = stats.entity as? ShipAPI ?: return
        val engine = Global.getCombatEngine() ?: return
        teardown(engine, ship)
    }

    private fun applySelfStats(
        stats: MutableShipStatsAPI,
        id: String,
        values: FluxLinkNetworkTuning.Values,
        level: Float
    ) {
        // At level 0.5 the penalty is 1 - 0.25 = 0.75, so rate of fire and all mobility stats drop
        // by 25%; at full level they are halved.
        val penalty = 1f - FluxLinkNetworkTuning.PENALTY_MULT * level
        stats.ballisticRoFMult.modifyMult(id, penalty)
        stats.energyRoFMult.modifyMult(id, penalty)
        stats.missileRoFMult.modifyMult(id, penalty)
        stats.maxSpeed.modifyMult(id, penalty)
        stats.acceleration.modifyMult(id, penalty)
        stats.deceleration.modifyMult(id, penalty)
        stats.maxTurnRate.modifyMult(id, penalty)
        stats.turnAcceleration.modifyMult(id, penalty)
        // The dissipation bonus scales with level and multiplies dissipation, while the
        // hard-dissipation fraction is added flat.
        stats.fluxDissipation.modifyMult(id, 1f + values.dissipationBonus * level)
        stats.hardFluxDissipationFraction.modifyFlat(id, values.hardDissipationBonus * level)
    }

    /** Moves soft and hard flux from the target to the source, scaled down proportionally to fit [totalCap]. */
    private fun transferFlux(
        sourceTracker: FluxTrackerAPI?, targetTracker: FluxTrackerAPI,
        softBudget: Float, hardBudget: Float, totalCap: Float
    ): Float {
        // Nothing moves while the receiving ship is overloaded or venting, or when the shared
        // budget is used up.
        if (sourceTracker == null || sourceTracker.isOverloadedOrVenting) return 0f
        if (totalCap <= 0f) return 0f

        // Soft flux available on the target is its current flux minus its hard flux, floored at
        // zero, then capped by the soft budget.
        val requestedSoft = min(
            (targetTracker.currFlux - targetTracker.hardFlux).coerceAtLeast(0f),
            softBudget
        )
        val requestedHard = min(targetTracker.hardFlux, hardBudget)
        val requested = requestedSoft + requestedHard
        if (!requested.isFinite() || requested <= 0f) return 0f
        // Both parts shrink by the same factor to fit the cap: requesting 30 soft and 10 hard
        // against a cap of 20 gives a scale of 0.5, so 15 soft and 5 hard move.
        val scale = if (requested > totalCap) totalCap / requested else 1f
        val soft = requestedSoft * scale
        val hard = requestedHard * scale
        val total = soft + hard
        if (!total.isFinite() || total <= 0f) return 0f

        if (soft > 0f) targetTracker.decreaseFlux(soft)
        if (hard > 0f) {
            // Hard flux is lowered directly, and current flux is kept no lower than the new hard
            // value: current 100 and hard 40, moving 10, gives hard 30 and current 90.
            val newHard = (targetTracker.hardFlux - hard).coerceAtLeast(0f)
            targetTracker.hardFlux = newHard
            targetTracker.currFlux = (targetTracker.currFlux - hard).coerceAtLeast(newHard)
        }
        // The receiving ship gains soft flux as soft and hard flux as hard, so the total it takes
        // equals the value returned.
        if (soft > 0f) sourceTracker.increaseFlux(soft, false)
        if (hard > 0f) sourceTracker.increaseFlux(hard, true)
        return total
    }

    /**
     * Only living, non-hulk ships on the same side qualify; the source itself, fighters, drones
     * and station modules are excluded.
     */
    private fun isValidTarget(source: ShipAPI, target: ShipAPI): Boolean =
        target !== source && target.owner == source.owner && target.isAlive &&
            !target.isHulk && !target.isFighter && !target.isDrone && !target.isStationModule

    private fun teardown(engine: CombatEngineAPI, ship: ShipAPI) {
        // Removing the entry from custom data both clears the stored state and hands back the map,
        // so that every visual in it can be disposed.
        val localLinks = engine.getCustomData().remove(linksKey(ship)) as? Map<*, *> ?: return
        for (state in localLinks.values) (state as? LinkState)?.link?.dispose()
    }

    private fun maintainTargetStatus(
        engine: CombatEngineAPI,
        source: ShipAPI,
        target: ShipAPI,
        rate: Float
    ) {
        // A status line is shown only when the ally being drained is the player's ship, with one
        // entry per source ship id.
        if (target !== engine.playerShip) return
        engine.maintainStatusForPlayerShip(
            "astd_flux_link_target:" + source.id, null,
            I18n.get(I18n.Categories.MOD, "system.arc_shared_flux_network.target_status.line1"),
            I18n.t(
                I18n.Categories.MOD, "system.arc_shared_flux_network.target_status.line2",
                "name" to (source.name ?: source.hullSpec.hullName),
                "rate" to rate.roundToInt().toString()
            ),
            false
        )
    }

    override fun isUsable(system: ShipSystemAPI, ship: ShipAPI): Boolean {
        return ship.fluxTracker?.let { it.fluxLevel <= FluxLinkNetworkTuning.AUTO_DEACTIVATE_FLUX_LEVEL } ?: false
    }

    override fun getStatusData(
        index: Int,
        state: ShipSystemStatsScript.State,
        effectLevel: Float
    ): ShipSystemStatsScript.StatusData? {
        // States other than IN, ACTIVE and OUT produce no status line.
        val stateSuffix = when (state) {
            ShipSystemStatsScript.State.IN -> "in"
            ShipSystemStatsScript.State.ACTIVE -> "active"
            ShipSystemStatsScript.State.OUT -> "out"
            else -> return null
        }

        val line = when (index) {
            0 -> "line1"
            1 -> "line2"
            else -> return null
        }

        val level = effectLevel.coerceIn(0f, 1f)
        // The status text always resolves tuning with the flag set to true, whatever side the ship
        // is on.
        val values = FluxLinkNetworkTuning.resolve(DifficultyTuningImpl, true)
        return ShipSystemStatsScript.StatusData(
            I18n.t(
                I18n.Categories.MOD,
                "system.arc_shared_flux_network.status.default.$stateSuffix.$line",
                "selfPenalty" to formatPercent(FluxLinkNetworkTuning.PENALTY_MULT * level),
                "selfDissipation" to formatPercent(values.dissipationBonus * level),
                "hardDissipation" to formatPercent(values.hardDissipationBonus * level),
                "transferRate" to formatPercent(values.transferRate * level)
            ),
            false
        )
    }

    /**
     * Negative values are shown as 0; 0.25 renders as "25%".
     */
    private fun formatPercent(value: Float): String = "${(value.coerceAtLeast(0f) * 100f).roundToInt()}%"

    /**
     * The flag is per script instance, so at most one warning is logged from each instance for its
     * whole life.
     */
    private var nonFiniteReported = false
    private fun reportNonFinite(what: String, value: Float, ship: ShipAPI?) {
        if (nonFiniteReported) return
        nonFiniteReported = true
        log.warn(
            "[ASTD] 辐能链接网络检测到非有限数值 $what=$value（ship=${ship?.id}/${ship?.name}），已跳过当帧传输；若持续出现请反馈该日志"
        )
    }

    companion object {
        private const val LINKS_KEY = "astd_flux_link_network_links:"
        private val log: Logger = Global.getLogger(FluxLinkNetworkSystemStats::class.java)
        private const val RATE_SMOOTHING = 3f
        private const val LINK_FADE_IN = 0.50f
        private const val LINK_FADE_OUT = 1.00f

        private fun linksKey(ship: ShipAPI): String = LINKS_KEY + ship.id

        /**
         * The map for a ship is created the first time it is requested and then reused from custom
         * data on later frames.
         */
        @Suppress("UNCHECKED_CAST")
        private fun links(engine: CombatEngineAPI, ship: ShipAPI): MutableMap<String, LinkState> =
            engine.getCustomData().getOrPut(linksKey(ship)) { HashMap<String, LinkState>() } as MutableMap<String, LinkState>
    }
}
