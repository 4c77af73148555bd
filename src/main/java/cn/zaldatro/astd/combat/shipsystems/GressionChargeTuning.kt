/*
 * Holds the difficulty-scaled numbers for the charge system and the helpers that read them through
 * DifficultyTuning.valueFor, for player or non-player ships. Entries given CONSERVATIVE as their
 * last argument carry a curve that is linear between the first two values and eases toward the
 * third. claimBaseMass uses the same customData key as VectorBoostThrusterTuning.massBaseKey, so
 * both read and write one stored base mass per ship.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.api.difficulty.ScalingEntry
import cn.zaldatro.astd.api.difficulty.ScalingMap
import cn.zaldatro.astd.combat.hullmods.arc.VectorBoostThrusterTuning

object GressionChargeTuning {
    // Linear between the first two points, then a square-root ease towards the top value.
    val CONSERVATIVE: ScalingMap =
        ScalingMap { k, v1, v2, v5 ->
            if (k <= 2f) {
                v1 + (v2 - v1) * (k - 1f).coerceIn(0f, 1f)
            } else {
                val t = kotlin.math.sqrt(((k - 2f) / 3f).coerceIn(0f, 1f).toDouble()).toFloat()
                v2 + (v5 - v2) * t
            }
        }

    val SPEED_PERCENT = ScalingEntry(150f, 200f, 350f)
    val DAMAGE_REDUCTION = ScalingEntry(0.4f, 0.5f, 0.8f)

    val MASS_BONUS = ScalingEntry(1f, 2f, 5f, CONSERVATIVE)

    val CONE_ARC_DEG = ScalingEntry(40f, 60f, 140f, CONSERVATIVE)

    val CONE_RANGE = ScalingEntry(400f, 450f, 600f, CONSERVATIVE)

    val CONE_DAMAGE = ScalingEntry(600f, 1000f, 2200f, CONSERVATIVE)

    fun speedPercent(tuning: DifficultyTuning, isPlayer: Boolean): Float =
        tuning.valueFor(SPEED_PERCENT, isPlayer)

    fun damageTakenMult(tuning: DifficultyTuning, isPlayer: Boolean): Float =
        1f - tuning.valueFor(DAMAGE_REDUCTION, isPlayer).coerceIn(0f, 1f)

    fun halfAngleDeg(arcDeg: Float): Float = GressionChargeMath.halfAngleDeg(arcDeg)

    fun massMultiplier(bonusFraction: Float): Float = GressionChargeMath.massMultiplier(bonusFraction)

    fun coneRange(tuning: DifficultyTuning, isPlayer: Boolean): Float =
        tuning.valueFor(CONE_RANGE, isPlayer)

    fun coneDamage(tuning: DifficultyTuning, isPlayer: Boolean): Float =
        tuning.valueFor(CONE_DAMAGE, isPlayer)

    // Returns the cached base mass, or stores the current mass as base on first valid call.
    fun claimBaseMass(
        customData: MutableMap<String, Any>,
        shipId: String,
        currentMass: Float
    ): Float? {
        val key = VectorBoostThrusterTuning.massBaseKey(shipId)
        // A missing value, a non-Float value or a non-positive value is treated as unset and may
        // be replaced below.
        val cached = customData[key] as? Float
        if (cached != null && cached > 0f) {
            return cached
        }
        if (!currentMass.isNaN() && currentMass > 0f) {
            customData[key] = currentMass
            return currentMass
        }
        // Null means no base is known, because a NaN or non-positive current mass is never stored.
        return null
    }

    fun scaledMass(baseMass: Float, multiplier: Float): Float = baseMass * multiplier

    fun massOwnerKey(shipId: String): String =
        cn.zaldatro.astd.combat.hullmods.arc.VectorBoostThrusterTuning.massOwnerKey(shipId)

    const val IMPACT_COLLISION_DAMAGE = 60f

    const val TURN_RETAIN = 0.2f

    const val IMPACT_PUSH_MULT = 0.4f
}
