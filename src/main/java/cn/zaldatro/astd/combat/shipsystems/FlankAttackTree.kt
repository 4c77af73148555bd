/*
 * Flank attack tree, whose rules run in priority order with NONE as the default order. The
 * companion object holds the shared predicates that the tree's rules and FlankDiveRule use for the
 * flank dive, the intent window, driving and holding position.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseSituation
import cn.zaldatro.astd.combat.shipsystems.base.PriorityPhaseTree

/**
 * 相位侧袭攻击树：按优先级依次评估后撤、驱动与定点保持规则。
 */
class FlankAttackTree : PriorityPhaseTree<FlankOrder>(
    "FlankAttack",
    FlankOrder.NONE,
    listOf(
        ForcedHoldBackoffRule,
        FlankDriveRule,
        FlankHoldSpotRule,
    ),
) {
    /** 是否应开启侧袭 intent：与侧袭闪现条件相同。 */
    fun shouldArmIntent(s: PhaseSituation): Boolean = isFlankDive(s)

    companion object {
        /** 激活时 ready 武器占比阈值。 */
        const val FLANK_DIVE_WEAPONS_FRAC = 0.50f

        /** 侧袭闪现允许的硬 Flux 上限。 */
        const val FLANK_DIVE_HARD_FLUX_MAX = 0.40f

        /** 侧袭 intent 窗口基准：威胁距离 1200 su 下驱动 12 s。 */
        const val FLANK_INTENT_SEC = 12.0f

        /** 窗口缩放参考距离（su）。 */
        const val FLANK_INTENT_REF_DIST = 1200f

        /** 侧袭 intent 窗口最长（s）。 */
        const val FLANK_INTENT_MAX_SEC = 24.0f

        /**
         * 未相位、隐形就绪、目标机动性低、未处于目标后向弧且已接战时可侧袭闪现；
         * 另需足够的就绪武器、较低的硬 Flux 和可承受的近程来袭伤害。
         */
        internal fun isFlankDive(s: PhaseSituation): Boolean {
            return !s.phased && s.cloakReady && s.targetLowMobility && !s.inTargetRearArc &&
                    s.engagedEnemyNear &&
                    s.weaponsReadyFrac >= FLANK_DIVE_WEAPONS_FRAC &&
                    s.hardFluxLevel < FLANK_DIVE_HARD_FLUX_MAX &&
                    s.incomingNearDamage < PhaseToggleTree.diveNearThreshold(s.maxHull)
        }

        // The window scales linearly with threat distance and is clamped between 12 and 24 s. A
        // distance of 1800 gives 18 s, 600 is raised to 12 s, and 3000 is capped at 24 s.
        internal fun flankIntentWindowSec(threatDistance: Float): Float =
            (FLANK_INTENT_SEC * threatDistance / FLANK_INTENT_REF_DIST)
                .coerceIn(FLANK_INTENT_SEC, FLANK_INTENT_MAX_SEC)

        // Driving requires being phased, either intent being active, and no forced surface hold
        // still running.
        internal fun maneuverDriveActive(s: PhaseSituation): Boolean =
            s.phased && (s.flankIntentActive || s.pressIntentActive) &&
                    s.forcedSurfaceHoldSec <= 0f

        // True while phased with time left and the target sits beyond 90% of weapon range; for
        // example, a range of 800 needs a distance over 720. A distance equal to Float.MAX_VALUE
        // is rejected.
        internal fun pressIntentActive(
            remainingSec: Float,
            phased: Boolean,
            targetDistance: Float,
            effectiveWeaponRange: Float,
        ): Boolean =
            remainingSec > 0f &&
                    phased &&
                    effectiveWeaponRange > 0f &&
                    targetDistance < Float.MAX_VALUE &&
                    targetDistance > effectiveWeaponRange * PhaseToggleTree.PRESS_SURFACE_RANGE_FRAC

        // The ship holds its spot only when it is inside the target's rear arc and both unphasing
        // and surfacing there are judged acceptable.
        internal fun flankDriveHoldSpot(s: PhaseSituation): Boolean = s.inTargetRearArc &&
                !s.unphaseUnsafe &&
                s.rearSurfaceDistanceSafe

    }
}
