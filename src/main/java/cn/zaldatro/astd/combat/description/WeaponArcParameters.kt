/*
 * Turns difficulty tuning into the named, formatted numbers that weapon arc descriptions show, one
 * function per weapon. Each function reads values through DifficultyTuning.valueFor with the same
 * isPlayer flag, so a player-side and an enemy-side description of one weapon can differ. Each
 * value then goes through a DescriptionNumbers formatter, and the result is a key-to-string map.
 * Nothing is shared or cached between calls, so the functions can be called in any order.
 */
package cn.zaldatro.astd.combat.description

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.combat.effect.arc.chargeneedle.ChargeNeedleTuning
import cn.zaldatro.astd.combat.effect.arc.cuifeng.CuifengTorpedoDifficulty
import cn.zaldatro.astd.combat.effect.arc.eda.ElectricDriveAcceleratorDifficulty
import cn.zaldatro.astd.combat.effect.arc.geminidem.GeminiDemDifficulty
import cn.zaldatro.astd.combat.effect.arc.heavyionpulse.HeavyIonPulseTuning
import cn.zaldatro.astd.combat.effect.arc.piercinglance.PiercingLanceDifficulty
import cn.zaldatro.astd.combat.effect.arc.positronshockwave.PositronShockwaveDifficulty
import cn.zaldatro.astd.combat.effect.arc.qiongjue.QiongjuePhaseRailgunDifficulty
import cn.zaldatro.astd.combat.effect.arc.sevenstars.SevenStarsChainScript
import cn.zaldatro.astd.combat.effect.arc.starfallecho.StarfallEchoTuning
import cn.zaldatro.astd.combat.effect.arc.starfallwing.StarfallWingTuning

/**
 * Every function returns a linkedMapOf, so entries come back in the order they are written here;
 * reordering the pairs changes iteration order for any caller that walks the map.
 */
object WeaponArcParameters {

    fun echo(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> = linkedMapOf(
        "vulnerability" to DescriptionNumbers.percent(
            tuning.valueFor(StarfallEchoTuning.RESONANCE_VULN_PER_STACK, isPlayer),
        ),
    )

    /**
     * The shuttle entries multiply each ShuttleType's fixed damageFactor by one tuned
     * DAMAGE_FACTOR, so a single tuning value scales all four colours together. For example, a
     * tuned factor of 1.5 makes blueEmp 2.0 × 1.5 = 3.0 before formatting.
     */
    fun wing(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> {
        val damageFactor = tuning.valueFor(StarfallWingTuning.DAMAGE_FACTOR, isPlayer)
        // powerMin and powerMax subtract 1 before signedPercent: a tuned 1.2 is passed as 0.2 and
        // 0.8 as -0.2. hitGain is divided by 100, so a tuned 5 is passed as 0.05.
        return linkedMapOf(
            "blueDamage" to DescriptionNumbers.percent(StarfallWingTuning.ShuttleType.BLUE.damageFactor * damageFactor),
            "blueEmp" to DescriptionNumbers.percent(2.0f * damageFactor),
            "redDamage" to DescriptionNumbers.percent(StarfallWingTuning.ShuttleType.RED.damageFactor * damageFactor),
            "redHullDamage" to DescriptionNumbers.percent(tuning.valueFor(StarfallWingTuning.RED_HULL_DAMAGE, isPlayer)),
            "goldDamage" to DescriptionNumbers.percent(StarfallWingTuning.ShuttleType.GOLD.damageFactor * damageFactor),
            "goldHardFlux" to DescriptionNumbers.percent(tuning.valueFor(StarfallWingTuning.GOLD_HARD_FLUX, isPlayer)),
            "purpleDamage" to DescriptionNumbers.percent(StarfallWingTuning.ShuttleType.PURPLE.damageFactor * damageFactor),
            "powerMin" to DescriptionNumbers.signedPercent(tuning.valueFor(StarfallWingTuning.POWER_MIN, isPlayer) - 1.0f),
            "powerMax" to DescriptionNumbers.signedPercent(tuning.valueFor(StarfallWingTuning.POWER_MAX, isPlayer) - 1.0f),
            "chargeConversion" to DescriptionNumbers.percent(tuning.valueFor(StarfallWingTuning.CHARGE_CONVERSION, isPlayer)),
            "hitGain" to DescriptionNumbers.percent(tuning.valueFor(StarfallWingTuning.HIT_GAIN, isPlayer) / 100.0f),
        )
    }

    /**
     * The keys dischargeChance and dischargeEmp are also used by ion, but here they read
     * ChargeNeedleTuning keys, so the two weapons can show different numbers under the same names.
     */
    fun needle(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> = linkedMapOf(
        "upkeepPerStack" to DescriptionNumbers.percent(
            tuning.valueFor(ChargeNeedleTuning.PER_STACK, isPlayer),
        ),
        "dischargeChance" to DescriptionNumbers.percent(
            tuning.valueFor(ChargeNeedleTuning.DISCHARGE_CHANCE, isPlayer),
        ),
        "dischargeEmp" to DescriptionNumbers.percent(
            tuning.valueFor(ChargeNeedleTuning.DISCHARGE_EMP_MULT, isPlayer),
        ),
    )

    /**
     * Unlike the other functions, extraDamageMax goes through percentPoints and rangeBonus through
     * number, so these two values bypass the percent formatter.
     */
    fun accelerator(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> = linkedMapOf(
        "extraDamageMax" to DescriptionNumbers.percentPoints(
            tuning.valueFor(ElectricDriveAcceleratorDifficulty.CHARGE_MAX_PCT, isPlayer),
        ),
        "rangeBonus" to DescriptionNumbers.number(
            tuning.valueFor(ElectricDriveAcceleratorDifficulty.RANGE_BONUS_SU, isPlayer),
        ),
    )

    /**
     * Yields a single perStack entry taken from the PER_STACK_BONUS tuning key.
     */
    fun qiongjue(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> = linkedMapOf(
        "perStack" to DescriptionNumbers.percent(
            tuning.valueFor(QiongjuePhaseRailgunDifficulty.PER_STACK_BONUS, isPlayer),
        ),
    )

    /**
     * damageMult and densityBonus each come straight from one tuned value, with no further
     * arithmetic.
     */
    fun positron(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> = linkedMapOf(
        "damageMult" to DescriptionNumbers.percent(
            tuning.valueFor(PositronShockwaveDifficulty.DAMAGE_MULT, isPlayer),
        ),
        "densityBonus" to DescriptionNumbers.percent(
            tuning.valueFor(PositronShockwaveDifficulty.DENSITY_BONUS, isPlayer),
        ),
    )

    /**
     * maxJumps is the fixed SevenStarsChainScript.MAX_JUMPS, so this map is the same for every
     * tuning and for either side.
     */
    fun sevenStars(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> = linkedMapOf(
        "maxJumps" to DescriptionNumbers.number(SevenStarsChainScript.MAX_JUMPS.toFloat()),
    )

    /**
     * empTotal and syncBonus are read independently; neither value feeds into the other.
     */
    fun gemini(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> = linkedMapOf(
        "empTotal" to DescriptionNumbers.percent(
            tuning.valueFor(GeminiDemDifficulty.EMP_TOTAL_FRACTION, isPlayer),
        ),
        "syncBonus" to DescriptionNumbers.percent(
            tuning.valueFor(GeminiDemDifficulty.SYNC_DAMAGE_BONUS, isPlayer),
        ),
    )

    /**
     * empShift reads the per-stack EMP resist value directly, with no stack count applied.
     */
    fun ion(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> = linkedMapOf(
        "empShift" to DescriptionNumbers.percent(
            tuning.valueFor(HeavyIonPulseTuning.EMP_RESIST_PER_STACK, isPlayer),
        ),
        "dischargeChance" to DescriptionNumbers.percent(
            tuning.valueFor(HeavyIonPulseTuning.DISCHARGE_CHANCE, isPlayer),
        ),
        "dischargeEmp" to DescriptionNumbers.percent(
            tuning.valueFor(HeavyIonPulseTuning.DISCHARGE_EMP_MULT, isPlayer),
        ),
    )

    /**
     * The map key is damageMult, while the value comes from the CONE_DAMAGE tuning key.
     */
    fun lance(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> = linkedMapOf(
        "damageMult" to DescriptionNumbers.percent(
            tuning.valueFor(PiercingLanceDifficulty.CONE_DAMAGE, isPlayer),
        ),
    )

    /**
     * The single hardFlux entry comes from the HARD_FLUX_Y tuning key.
     */
    fun cuifeng(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> = linkedMapOf(
        "hardFlux" to DescriptionNumbers.percent(
            tuning.valueFor(CuifengTorpedoDifficulty.HARD_FLUX_Y, isPlayer),
        ),
    )
}
