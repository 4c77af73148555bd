/*
 * Builds the vent decision tree as a PriorityPhaseTree over VentOrder, defaulting to NONE, with
 * the rules in the listed order. The companion holds the vent thresholds and two predicates that
 * lean on PhaseToggleTree's dive checks and thresholds.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseSituation
import cn.zaldatro.astd.combat.shipsystems.base.PriorityPhaseTree

class FluxVentTree : PriorityPhaseTree<VentOrder>(
    id = "FluxVent",
    defaultOrderValue = VentOrder.NONE,
    rules = listOf(
        DiveOrderedSuppressRule,
        SoftFluxDumpVentHoldRule,
        TacticalVentRule,
    ),
) {

    companion object {

        const val SOFT_FLUX_VENT_HOLD_COOLDOWN_SEC: Float = 4f

        const val TACTICAL_VENT_MAX_SEC: Float = 1.5f

        const val TACTICAL_VENT_FLUX_CAP: Float = 0.15f

        const val TACTICAL_VENT_HARD_FRAC: Float = 0.85f

        const val TACTICAL_VENT_SAFE_NEAR_FRAC: Float = 0.5f

        /**
         * True when a soft-flux dump dive applies now. It is also true when the dive would apply
         * once phased, if the ship is unphased, the cloak is not ready and at most 4 seconds of
         * cooldown remain. An active system or friendly catch damage of 300 or more rules it out
         * first.
         */
        internal fun isSoftFluxDumpVentHold(s: PhaseSituation): Boolean {
            if (s.systemActive || s.friendlyCatchDamage >= PhaseToggleTree.FRIENDLY_CATCH_DAMAGE_MIN) return false
            if (PhaseToggleTree.isSoftFluxDumpDive(s)) return true
            if (s.phased || s.cloakReady || s.cloakCooldownRemaining > SOFT_FLUX_VENT_HOLD_COOLDOWN_SEC) return false
            return PhaseToggleTree.isSoftFluxDumpDive(s.copy(phased = true))
        }

        /**
         * Vents only at low flux that is mostly hard. Example: with ventRateMult 1, flux is capped
         * at 0.15, and at flux 0.10 hard flux must reach 0.085. Near damage must also stay under
         * half the dive-near threshold.
         */
        internal fun isTacticalVent(s: PhaseSituation): Boolean {
            if (s.phased || !s.engagedEnemyNear || s.retreating || s.venting || s.systemActive) return false
            if (s.fluxLevel <= 0.01f) return false
            if (s.fluxLevel > TACTICAL_VENT_FLUX_CAP * s.ventRateMult) return false
            if (s.hardFluxLevel < s.fluxLevel * TACTICAL_VENT_HARD_FRAC) return false
            if (s.ventTimeSec > TACTICAL_VENT_MAX_SEC) return false
            val incomingSoon = s.incomingSoonDamage + s.incomingFriendlySoonDamage
            if (incomingSoon >= PhaseToggleTree.diveSoonThreshold(s.maxHull)) return false
            return s.incomingNearDamage < PhaseToggleTree.diveNearThreshold(s.maxHull) * TACTICAL_VENT_SAFE_NEAR_FRAC
        }
    }
}
