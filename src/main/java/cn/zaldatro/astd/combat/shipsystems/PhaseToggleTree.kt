/*
 * Decides whether a phase-capable ship should dive into phase, surface from it or do nothing, by
 * handing an ordered list of rule objects and a NONE default to the generic phase tree and
 * filtering the resulting order through postGate. The companion holds every tuning number and the
 * shared predicates the rules call, each reading only a PhaseSituation snapshot. Incoming-damage
 * thresholds scale with maxHull, so small hulls use fixed floors and large hulls use percentages.
 * nextForcedSurfaceHoldSec returns an updated hold time from the one passed in, so that counter
 * lives with its caller.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseSituation
import cn.zaldatro.astd.combat.shipsystems.base.PriorityPhaseTree
import kotlin.math.max

/**
 * PhaseToggle — 相位 DIVE/SURFACE 优先级树。
 *
 * MAX_PHASE_TIME 8s 为硬上限, 但若 intent 活跃 (flank/press),
 * cap 扩展为 flankIntentWindowSec + [FLANK_PHASE_CAP_MARGIN_SEC]。所有数值常量在 companion 里统一调。
 *
 * postGate 在 phased 且 SURFACE 时 fail-safe: unphaseUnsafe → NONE (保持 phase)。
 */
class PhaseToggleTree : PriorityPhaseTree<PhaseOrder>(
    id = "PhaseToggle",
    defaultOrderValue = PhaseOrder.NONE,
    rules = listOf(
        ForcedSurfaceRule,
        MinPhaseTimeRule,
        SurfaceSafetyGateRule,
        SoonHitGateRule,       // phased && soon+friendlySoon>=diveSoonThreshold → NONE
        FlankIntentRule,
        PressIntentRule,       // phased && pressIntentActive → NONE
        NoThreatSurfaceRule,
        RearSurfaceRule,       // phased && engagedEnemyNear && rear && cov<=1 && rearSurfaceDistanceSafe → SURFACE
        CoverageGateRule,
        TacticalSurfaceRule,
        WeaponsReadySurfaceRule,
        CloakReadyGateRule,
        EmergencyDiveRule,
        SystemActiveGateRule,
        FriendlyCatchGateRule,
        SoftFluxDumpDiveRule,  // !phased && softFluxDump → DIVE
        StaggerGateRule,       // !phased && timeSinceUnphase<2.5 → NONE
        PressApproachDiveRule, // !phased && pressApproachDive → DIVE
        TravelDiveRule,
        RetreatDiveRule,       // !phased && retreat && hardFlux<0.25 → DIVE
        FluxPressureDiveRule,
        FlankDiveRule,
        ThreatDiveRule,
        RechargeDiveRule,      // !phased && weaponsReadyFrac<=0.35 && enemyNear && hardFlux<0.35 → DIVE
        RepairDiveRule         // !phased && enemyNear && hardFlux<0.5 && (weapons|engines disabledFrac>=0.5) → DIVE
    )
) {
    /**
     * Final veto on the chosen order: a SURFACE while phased becomes NONE when the situation marks
     * unphasing as unsafe, so the ship stays in phase; DIVE, NONE and surfaces outside phase pass
     * through unchanged.
     */
    override fun postGate(order: PhaseOrder, ctx: PhaseDecisionContext): PhaseOrder {
        if (order == PhaseOrder.SURFACE && ctx.situation.phased &&
            ctx.situation.unphaseUnsafe) return PhaseOrder.NONE
        return order
    }

    companion object {
        /**
         * Added to the forced-surface hold counter once per nextForcedSurfaceHoldSec call, so the
         * counter tracks real seconds only if calls come at this interval.
         */
        const val SCAN_INTERVAL_SEC = 0.2f

        /** lethal-hold 阈值: soon+friendlySoon >= maxHull * LETHAL_SOON_HULL_FRACTION 且
         *  hardFlux < HOLD_MAX_HARD_FLUX → 直接 hold, forcedSurface 的 hold 计时不再累加。 */
        const val LETHAL_SOON_HULL_FRACTION = 0.20f
        /**
         * At hard flux 0.75 or above isHoldForLethal is false, so the hold counter grows again
         * even under heavy incoming damage.
         */
        const val HOLD_MAX_HARD_FLUX = 0.75f

        /** forcedSurface 的 hardFlux 触发阈值。 */
        const val SURFACE_HARD_FLUX = 0.55f
        /** forcedSurface 持续 hold 上限 (秒)。 */
        const val FORCED_SURFACE_HOLD_MAX_SEC = 6.0f
        /** 相位时长硬上限。flank/press intent 活跃时 effective cap
         *  为 flankIntentWindowSec + FLANK_PHASE_CAP_MARGIN_SEC。 */
        const val MAX_PHASE_TIME_SEC = 8.0f
        const val MIN_PHASE_TIME_SEC = 1.0f
        /** 散相后 dive 冷却 (见 [StaggerGateRule])。 */
        const val MIN_UNPHASE_TIME_SEC = 2.5f
        const val DIVE_FLUX_LEVEL = 0.9f
        const val DIVE_HARD_FLUX_MAX = 0.5f
        const val RECHARGE_DIVE_WEAPONS_FRAC = 0.35f
        const val RECHARGE_DIVE_HARD_FLUX_MAX = 0.35f
        const val WEAPONS_READY_SURFACE_FRAC = 0.6f
        const val RETREAT_DIVE_HARD_FLUX = 0.25f
        const val RETREAT_STAY_HARD_FLUX = 0.35f
        /** softFluxDumpDive: softFlux 低于 MIN 不触发, fluxLevel >= MAX_FLUX_LEVEL 也不触发。 */
        const val SOFT_FLUX_DIVE_MIN = 0.35f
        /**
         * Strict bound: a total flux level of exactly 0.75 already blocks isSoftFluxDumpDive.
         */
        const val SOFT_FLUX_DIVE_MAX_FLUX_LEVEL = 0.75f
        /** 默认 incomingNear 容差 (乘 diveNearThreshold, 25%)。 */
        const val SOFT_FLUX_DIVE_SAFE_NEAR_FRAC = 0.25f
        /** rear-arc 且 weaponCoverage <= SURFACE_COVERAGE_MAX 时放宽到 50%。 */
        const val SOFT_FLUX_DIVE_SAFE_NEAR_FRAC_REAR = 0.5f
        const val REPAIR_DIVE_DISABLED_FRAC = 0.5f
        const val REPAIR_DIVE_HARD_FLUX_MAX = 0.5f
        /** RearSurfaceRule 的 weaponCoverage 上限。 */
        const val REAR_SURFACE_MAX_COVERAGE = 1
        /**
         * Used by isSoftFluxDumpDive, where rear-arc coverage from 0 to 3 doubles the tolerated
         * near damage from 25% to 50%.
         */
        const val SURFACE_COVERAGE_MAX = 3
        const val FRIENDLY_CATCH_DAMAGE_MIN = 300f
        const val SCREENED_DIVE_THRESHOLD_MULT = 2f

        /** TravelDive / TravelPhaseHold 阈值。 */
        const val TRAVEL_PHASE_MIN_DIST = 2000f
        /**
         * Dive bounds use <=, while isTravelPhaseHold keeps phase for flux below 0.35, so a ship
         * that dived at 0.3 is not dropped out as soon as flux rises slightly.
         */
        const val TRAVEL_DIVE_FLUX_MAX = 0.3f
        const val TRAVEL_DIVE_HARD_FLUX_MAX = 0.25f
        const val TRAVEL_HOLD_FLUX_MAX = 0.35f

        /** PressApproachDive 阈值: targetDistance >= PRESS_APPROACH_MIN_DIST 且
         *  > weaponRange * PRESS_APPROACH_RANGE_MULT 时触发。 */
        const val PRESS_APPROACH_MIN_DIST = 1500f
        /**
         * With effectiveWeaponRange 1000 the target must be beyond 1150 and at least 1500 away, so
         * the 1500 floor binds; at range 2000 the 1.15 multiple (2300) binds.
         */
        const val PRESS_APPROACH_RANGE_MULT = 1.15f
        const val PRESS_SURFACE_RANGE_FRAC = 0.9f
        const val PRESS_APPROACH_WEAPONS_FRAC = 0.5f
        const val PRESS_APPROACH_HARD_FLUX_MAX = 0.25f

        /** intent 活跃时的 effective cap = flankIntentWindowSec + FLANK_PHASE_CAP_MARGIN_SEC。 */
        const val FLANK_PHASE_CAP_MARGIN_SEC = 2f

        // ---- soon/near 阈值按当前 maxHull 比例缩放 ----

        /** soon 伤害阈值: floor 300 (hull ≲ 6000 的小船), 大船按 5% hull 缩放。 */
        internal fun diveSoonThreshold(maxHull: Float): Float =
            max(300f, maxHull * 0.05f)
        /** near 伤害阈值: floor 600, 大船按 10% hull 缩放。 */
        internal fun diveNearThreshold(maxHull: Float): Float =
            max(600f, maxHull * 0.1f)
        /** 安全 surface 判定: incomingSurfaceDamage 低于此值才算安全。 */
        internal fun surfaceDangerThreshold(maxHull: Float): Float =
            max(600f, maxHull * 0.1f)

        /**
         * Safe only when all three hold; the damage bound is max(600, 10% hull), e.g. maxHull 8000
         * needs incoming surface damage under 800.
         */
        internal fun isSurfaceSafe(s: PhaseSituation): Boolean =
            !s.surfaceTooClose && !s.threatFrontAxisClose &&
                s.incomingSurfaceDamage < surfaceDangerThreshold(s.maxHull)

        /** forcedSurface 触发条件 (不管 intent 活跃与否)。 */
        internal fun isForcedSurface(s: PhaseSituation): Boolean =
            s.phased && (s.hardFluxLevel >= SURFACE_HARD_FLUX ||
                s.phaseActiveTime >= MAX_PHASE_TIME_SEC)

        /** forcedSurface 触发 (含 intent-aware timer cap): flank/press 活跃时 cap 扩展为
         *  flankIntentWindowSec + FLANK_PHASE_CAP_MARGIN_SEC。 */
        internal fun isForcedSurfaceTrigger(s: PhaseSituation): Boolean {
            if (!s.phased) return false
            // With flank or press intent this cap replaces the fixed 8 s entirely: a 4 s window
            // gives 6 s, a 10 s window gives 12 s, whereas isForcedSurface always uses 8 s.
            val maxPhaseTime = if (s.flankIntentActive || s.pressIntentActive)
                s.flankIntentWindowSec + FLANK_PHASE_CAP_MARGIN_SEC
            else
                MAX_PHASE_TIME_SEC
            return s.hardFluxLevel >= SURFACE_HARD_FLUX ||
                s.phaseActiveTime >= maxPhaseTime
        }

        /** lethal-hold 判定: soon+friendlySoon 超阈 + hardFlux 未逼近上限 → 不散相。 */
        internal fun isHoldForLethal(s: PhaseSituation): Boolean {
            // Own and friendly soon damage are summed; with maxHull 5000 the hold needs at least
            // 1000 combined and hard flux below 0.75.
            val defensiveSoon = s.incomingSoonDamage + s.incomingFriendlySoonDamage
            return defensiveSoon >= s.maxHull * LETHAL_SOON_HULL_FRACTION &&
                s.hardFluxLevel < HOLD_MAX_HARD_FLUX
        }

        /** forcedSurface 触发且出相不安全时累计 hold 时间 (lethal-hold 时不增), 否则清零。 */
        internal fun nextForcedSurfaceHoldSec(s: PhaseSituation, currentSec: Float): Float =
            if (isForcedSurfaceTrigger(s) && !isSurfaceSafe(s)) {
                // Lethal hold freezes the counter rather than resetting it: three unsafe scans
                // reach 0.6 s, a lethal scan keeps 0.6, and any safe or untriggered scan drops it
                // to 0.
                if (isHoldForLethal(s)) currentSec else currentSec + SCAN_INTERVAL_SEC
            } else 0f

        /** softFluxDumpDive — 非 phase + cloakReady + 本 ship 有活跃敌 + 软 flux 有意义可 dump
         *  + incomingNear 低于容差。 */
        internal fun isSoftFluxDumpDive(s: PhaseSituation): Boolean {
            // Cheap gates first: already phased, cloak not ready or no engaged enemy returns false
            // before any flux or damage math.
            if (s.phased || !s.cloakReady || !s.engagedEnemyNear) return false
            if (s.softFluxLevel < SOFT_FLUX_DIVE_MIN ||
                s.fluxLevel >= SOFT_FLUX_DIVE_MAX_FLUX_LEVEL) return false
            // The rear-arc case tests weaponCoverage against SURFACE_COVERAGE_MAX (3), not
            // REAR_SURFACE_MAX_COVERAGE (1), so coverage 2 or 3 widens the tolerance here even
            // though RearSurfaceRule would not surface.
            val safeNearFrac = if (s.inTargetRearArc &&
                s.weaponCoverage <= SURFACE_COVERAGE_MAX)
                SOFT_FLUX_DIVE_SAFE_NEAR_FRAC_REAR
            else
                SOFT_FLUX_DIVE_SAFE_NEAR_FRAC
            // Example: maxHull 10000 gives a near threshold of 1000, so near damage must be under
            // 250, or under 500 in the rear case; small hulls use the 600 floor, giving 150 or
            // 300.
            return s.incomingNearDamage < diveNearThreshold(s.maxHull) * safeNearFrac
        }

        /** TravelDive — 未接敌、未撤退、目的地足够远且 flux 低时入相。 */
        internal fun isTravelDive(s: PhaseSituation): Boolean =
            !s.phased && s.cloakReady && !s.engagedEnemyNear && !s.retreating &&
                s.travelDestDistance >= TRAVEL_PHASE_MIN_DIST &&
                s.travelDestDistance < Float.MAX_VALUE &&
                s.fluxLevel <= TRAVEL_DIVE_FLUX_MAX &&
                s.hardFluxLevel <= TRAVEL_DIVE_HARD_FLUX_MAX

        /**
         * Keeps phase while travelling; unlike isTravelDive it needs no cloakReady, checks no hard
         * flux and bounds flux strictly.
         */
        internal fun isTravelPhaseHold(s: PhaseSituation): Boolean =
            s.phased && !s.engagedEnemyNear && !s.retreating &&
                s.travelDestDistance >= TRAVEL_PHASE_MIN_DIST &&
                s.travelDestDistance < Float.MAX_VALUE &&
                s.fluxLevel < TRAVEL_HOLD_FLUX_MAX

        /** PressApproach — 目标远在武器范围外 + 武器多数就绪 + hardFlux 低 + near 伤害低时入相逼近。 */
        internal fun isPressApproachDive(s: PhaseSituation): Boolean =
            !s.phased && s.cloakReady && !s.retreating &&
                s.effectiveWeaponRange > 0f &&
                s.targetDistance < Float.MAX_VALUE &&
                s.targetDistance >= PRESS_APPROACH_MIN_DIST &&
                s.targetDistance > s.effectiveWeaponRange * PRESS_APPROACH_RANGE_MULT &&
                s.weaponsReadyFrac >= PRESS_APPROACH_WEAPONS_FRAC &&
                s.hardFluxLevel < PRESS_APPROACH_HARD_FLUX_MAX &&
                s.incomingNearDamage < diveNearThreshold(s.maxHull)
    }
}
