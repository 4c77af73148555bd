/*
 * Turns difficulty-dependent tuning for eight ship systems into named, formatted strings for
 * description text. A caller passes a system id, and resolve dispatches to a per-system builder.
 * Each builder asks that system's tuning object for its values under the given DifficultyTuning
 * and player flag, then formats each value through DescriptionNumbers. Every builder returns an
 * insertion-ordered map, so keys come out in the order they are written.
 */
package cn.zaldatro.astd.combat.description

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.combat.lens.system.FighterGravLinkTuning
import cn.zaldatro.astd.combat.lens.system.GravReplicatorTuning
import cn.zaldatro.astd.combat.lens.system.GravStormTuning
import cn.zaldatro.astd.combat.lens.system.GravTimeflowTuning
import cn.zaldatro.astd.combat.lens.system.GravityRiftTuning
import cn.zaldatro.astd.combat.shipsystems.FluxLinkNetworkTuning
import cn.zaldatro.astd.combat.shipsystems.GressionChargeTuning
import cn.zaldatro.astd.combat.shipsystems.SuppressionModeTuning

object ShipSystemDescriptionParameters {
    /**
     * Holds exactly the ids resolve accepts, in the same order as its branches; linkedSetOf keeps
     * that order when iterated, so a new system must be added both here and in resolve.
     */
    val ids: Set<String> = linkedSetOf(
        "astd_arc_shared_flux_network",
        "astd_suppression_mode",
        "astd_gression_charge",
        "astd_fighter_grav_link",
        "astd_grav_rift_generator",
        "astd_grav_storm",
        "astd_grav_timeflow_interference",
        "astd_grav_replicator"
    )

    /**
     * Any id outside ids reaches error, which throws IllegalStateException; isPlayer is passed
     * through unchanged so each tuning object can pick player or non-player values.
     */
    fun resolve(id: String, tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> {
        return when (id) {
            "astd_arc_shared_flux_network" -> fluxNetwork(tuning, isPlayer)
            "astd_suppression_mode" -> suppression(tuning, isPlayer)
            "astd_gression_charge" -> gression(tuning, isPlayer)
            "astd_fighter_grav_link" -> fighterLink(tuning, isPlayer)
            "astd_grav_rift_generator" -> gravityRift(tuning, isPlayer)
            "astd_grav_storm" -> gravStorm(tuning, isPlayer)
            "astd_grav_timeflow_interference" -> timeflow(tuning, isPlayer)
            "astd_grav_replicator" -> replicator(tuning, isPlayer)
            else -> error("Unknown dynamic ship system: $id")
        }
    }

    private fun fluxNetwork(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> {
        val values = FluxLinkNetworkTuning.resolve(tuning, isPlayer)
        // Both efficiency bounds are fixed fractions of the one tuned range: a range of 1000 gives
        // a minEfficiencyRange of 750 and a fullEfficiencyRange of 250.
        return linkedMapOf(
            "dissipationBonus" to DescriptionNumbers.percent(values.dissipationBonus),
            "hardDissipationPoints" to DescriptionNumbers.percent(values.hardDissipationBonus),
            "transferRate" to DescriptionNumbers.percent(values.transferRate),
            "hardTransferRate" to DescriptionNumbers.percent(values.hardTransferMult),
            "range" to DescriptionNumbers.distance(values.range),
            "minEfficiencyRange" to DescriptionNumbers.distance(values.range * FluxLinkNetworkTuning.MIN_EFFICIENCY_RANGE_FRACTION),
            "fullEfficiencyRange" to DescriptionNumbers.distance(values.range * FluxLinkNetworkTuning.FULL_EFFICIENCY_RANGE_FRACTION)
        )
    }

    private fun suppression(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> {
        val values = SuppressionModeTuning.resolve(tuning, isPlayer)
        // The tuning stores multipliers, so the first three keys report 1 minus the multiplier: a
        // speedManeuverMult of 0.7 is passed to percent as 0.3, while rangeBonusPercent is passed
        // as it stands.
        return linkedMapOf(
            "speedPenalty" to DescriptionNumbers.percent(1f - values.speedManeuverMult),
            "weaponFluxReduction" to DescriptionNumbers.percent(1f - values.weaponFluxMult),
            "shieldReduction" to DescriptionNumbers.percent(1f - values.shieldDamageTakenMult),
            "rangeBonus" to DescriptionNumbers.percent(values.rangeBonusPercent)
        )
    }

    private fun gression(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> {
        // Unlike the other builders, this one reads values from GressionChargeTuning helpers and
        // from tuning.valueFor with its keys, not from one resolved bundle; speed goes through
        // percentPoints rather than percent.
        return linkedMapOf(
            "speedBonus" to DescriptionNumbers.percentPoints(GressionChargeTuning.speedPercent(tuning, isPlayer)),
            "damageReduction" to DescriptionNumbers.percent(1.0f - GressionChargeTuning.damageTakenMult(tuning, isPlayer)),
            "massMult" to DescriptionNumbers.percent(tuning.valueFor(GressionChargeTuning.MASS_BONUS, isPlayer)),
            "coneArc" to DescriptionNumbers.number(tuning.valueFor(GressionChargeTuning.CONE_ARC_DEG, isPlayer)),
            "coneRange" to DescriptionNumbers.distance(GressionChargeTuning.coneRange(tuning, isPlayer)),
            "coneDamage" to DescriptionNumbers.number(GressionChargeTuning.coneDamage(tuning, isPlayer))
        )
    }

    private fun fighterLink(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> {
        val values = FighterGravLinkTuning.resolve(tuning, isPlayer)
        return linkedMapOf(
            "timeMult" to DescriptionNumbers.percent(values.timeMult - 1f),
            "damageReduction" to DescriptionNumbers.percent(1f - values.damageTakenMult)
        )
    }

    private fun gravityRift(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> {
        val values = GravityRiftTuning.resolve(tuning, isPlayer)
        return linkedMapOf(
            "damageReduction" to DescriptionNumbers.percent(values.damageTakenReduction),
            "riftDamageMin" to DescriptionNumbers.number(values.damageMin),
            "riftDamageMax" to DescriptionNumbers.number(values.damageMax)
        )
    }

    private fun gravStorm(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> {
        val values = GravStormTuning.resolve(tuning, isPlayer)
        return linkedMapOf(
            "damageReduction" to DescriptionNumbers.percent(values.damageTakenReduction)
        )
    }

    private fun timeflow(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> {
        val values = GravTimeflowTuning.resolve(tuning, isPlayer)
        return linkedMapOf(
            "timeMult" to DescriptionNumbers.percent(values.timeMult),
            "cooldownReduction" to DescriptionNumbers.percent(values.cooldownReduction)
        )
    }

    private fun replicator(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> {
        val values = GravReplicatorTuning.resolve(tuning, isPlayer)
        // Both ratios are formatted directly as percentages of their resolved values.
        return linkedMapOf(
            "damageRatio" to DescriptionNumbers.percent(values.damageRatio),
            "fluxRatio" to DescriptionNumbers.percent(values.fluxRatio)
        )
    }
}
