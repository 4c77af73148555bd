/*
 * Holds the starfall wing's ids, customData keys and per-difficulty ScalingEntry values, plus pure
 * math for its shots. power sets a shot's strength, and sizeFactor, speedFactor and turnRate scale
 * from that strength or from speed. turnToward turns a facing toward a target angle by a bounded
 * step. arcOffset and approachOffset add a sideways sway, and approachOffset narrows it so the
 * swayed path can still reach the target.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import cn.zaldatro.astd.api.difficulty.ScalingEntry
import com.fs.starfarer.api.combat.DamageType
import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.pow

/**
 * Tuning values and flight math for the starfall wing weapon and its shuttles.
 */
object StarfallWingTuning {
    const val WEAPON_ID = "astd_starfall_wing"

    const val SHOT_SPEC_ID = "astd_starfall_wing_shot"

    const val SHUTTLE_SPEC_ID = "astd_starfall_wing_shuttle"

    const val SHUTTLE_LAUNCHER_ID = "astd_starfall_wing_shuttle_launcher"

    /** customData key of the shot's flight state. */
    const val SHOT_STATE_KEY = "astd_starfall_wing_shot_state"

    /** customData key of a projectile's visual scale. */
    const val VISUAL_SCALE_KEY = "astd_projectile_visual_scale"

    /** customData key of a projectile's base speed. */
    const val BASE_SPEED_KEY = "astd_projectile_base_speed"

    const val CHARGE_FRACTION: Float = 0.1f

    // Per-difficulty values, read through DifficultyTuningImpl.valueFor.

    val DAMAGE_FACTOR: ScalingEntry = ScalingEntry(0.75f, 1f, 1.75f)

    val ARC_MIN: ScalingEntry = ScalingEntry(1f, 2f, 5f)

    val ARC_MAX: ScalingEntry = ScalingEntry(2f, 4f, 10f)

    val POWER_MIN: ScalingEntry = ScalingEntry(0.4f, 0.5f, 0.8f)

    val POWER_MAX: ScalingEntry = ScalingEntry(1.4f, 1.5f, 1.8f)

    val CHARGE_CONVERSION: ScalingEntry = ScalingEntry(0.07f, 0.1f, 0.19f)

    // Imaginary charge added to the source when a shot hits a live target.
    val HIT_GAIN: ScalingEntry = ScalingEntry(3f, 4f, 7f)

    // Red: extra high-explosive damage as a fraction of the target's max hull.
    val RED_HULL_DAMAGE: ScalingEntry = ScalingEntry(0.01f, 0.02f, 0.05f)

    // Gold: hard flux added on a shield hit, as a fraction of the target's max flux.
    val GOLD_HARD_FLUX: ScalingEntry = ScalingEntry(0.005f, 0.01f, 0.025f)

    /**
     * Degrees per second up to a speed of 1100; turnRate scales it up in proportion above that
     * speed.
     */
    const val TURN_RATE = 240f

    /** Largest sideways sway, in degrees. */
    const val SWAY_DEGREES = 20f

    const val TARGET_SCAN_INTERVAL = 0.1f

    /**
     * One shot's power: a uniform roll across [minimum, maximum] by [randomUnit] in [0, 1], plus
     * [spentCharge] times [conversion].
     */
    fun power(randomUnit: Float, spentCharge: Float, minimum: Float, maximum: Float, conversion: Float): Float {
        // require throws IllegalArgumentException if any argument is out of range, such as a roll
        // above 1 or a maximum below the minimum.
        require(randomUnit in 0f..1f && spentCharge >= 0f && minimum > 0f && maximum >= minimum && conversion >= 0f)
        // For example, a roll of 0.5 on [0.5, 1.5] with 20 spent charge at conversion 0.1 gives
        // 0.5 + 0.5 + 2 = 3.0.
        return minimum + (maximum - minimum) * randomUnit + spentCharge * conversion
    }

    /**
     * Size scale for a power: proportional up to 2, then rising ever more slowly above it.
     */
    fun sizeFactor(power: Float): Float {
        if (power <= 2f) return power // pre-knee proportional, continuous with the asymptote
        // Above the knee, the excess tends toward 0.2 / ln 2 ≈ 0.289 but never reaches it, so the
        // size stays below about 2.29. The slope is 1 at the knee, matching the linear part. For
        // example, power 2.2 gives 2 + 0.2885 * 0.5 ≈ 2.144.
        return 2f + (0.2f / kotlin.math.ln(2f)) * (1f - 0.5f.pow((power - 2f) / 0.2f))
    }

    /**
     * Speed scale for a power: p=2 yields +50% speed, p=1.8 yields +40%.
     */
    fun speedFactor(power: Float): Float = 1f + (power - 1f) * 0.5f

    /**
     * Turn rate in degrees per second: [TURN_RATE], scaled up for speeds above 1100.
     */
    fun turnRate(speed: Float): Float = TURN_RATE * kotlin.math.max(1f, speed / 1100f)

    /**
     * Turns [facing] toward [targetFacing] the shorter way, by at most [maxTurn] degrees; the result
     * is in [0, 360).
     */
    fun turnToward(facing: Float, targetFacing: Float, maxTurn: Float): Float {
        // delta is the signed shorter turn in [−180, 180); for example, facing 350 toward 20 gives
        // 30.
        var delta = ((targetFacing - facing) % 360f + 540f) % 360f - 180f
        // A turn that fits within maxTurn lands exactly on the target; a negative maxTurn makes
        // coerceIn throw, because its bounds would be reversed.
        delta = delta.coerceIn(-maxTurn, maxTurn)
        // The double modulo keeps the result in [0, 360) even when facing + delta is negative.
        return ((facing + delta) % 360f + 360f) % 360f
    }

    /**
     * Sideways sway in degrees over flight progress: a sine bump that is zero outside (0, 0.45) and
     * peaks mid-way, its side and size set by [phase].
     */
    fun arcOffset(progress: Float, phase: Float): Float {
        if (progress <= 0f || progress >= 0.45f) return 0f
        // Only sin(phase) matters here. Its sign picks the side, with 0 counted as positive, and
        // its size sets the amplitude between 0.6 and 1 times SWAY_DEGREES, so the peak sway is
        // never below 12 degrees.
        val side = sin(phase.toDouble()).toFloat()
        val sideSign = if (side < 0f) -1f else 1f
        val amplitude = sideSign * (0.6f + 0.4f * kotlin.math.abs(side))
        // The sine runs over half a period across (0, 0.45) and peaks at progress 0.225; a phase
        // whose sine is 0.5 gives 0.8 * 20 = 16 degrees there.
        return sin(progress / 0.45f * PI.toFloat()) * amplitude * SWAY_DEGREES
    }

    /**
     * Sway while approaching a target: [arcOffset], limited by an angle budget from how far the
     * remaining range reaches past the target. Zero when the target is not inside the remaining range
     * or is within max(150, speed * 0.1).
     */
    fun approachOffset(
        progress: Float,
        phase: Float,
        targetDistance: Float,
        remainingRange: Float,
        speed: Float = 0f,
    ): Float {
        // For example, a target 500 away with 1000 range left gives acos(0.5) = 60 degrees, times
        // 0.35 = 21, so the SWAY_DEGREES cap of 20 applies.
        if (remainingRange <= targetDistance || targetDistance <= kotlin.math.max(150f, speed * 0.1f)) return 0f
        val containedSway = Math.toDegrees(
            kotlin.math.acos((targetDistance / remainingRange).coerceIn(0f, 1f)).toDouble(),
        ).toFloat() * 0.35f
        // The limit is symmetric and shrinks toward zero as the target nears the edge of the
        // remaining range.
        return arcOffset(progress, phase).coerceIn(-kotlin.math.min(SWAY_DEGREES, containedSway), kotlin.math.min(SWAY_DEGREES, containedSway))
    }

    /**
     * Shuttle payload types: damage type, damage factor, explosion radius and VFX id.
     */
    enum class ShuttleType(val damageType: DamageType, val damageFactor: Float, val radius: Float, val vfxId: String) {
        BLUE(DamageType.ENERGY, 1f, 150f, "astd_starfall_wing_blue"),
        RED(DamageType.HIGH_EXPLOSIVE, 1f, 150f, "astd_starfall_wing_red"),
        GOLD(DamageType.KINETIC, 1f, 150f, "astd_starfall_wing_gold"),
        /**
         * PURPLE is the only type with a different size: triple the damage factor and double the
         * radius.
         */
        PURPLE(DamageType.FRAGMENTATION, 3f, 300f, "astd_starfall_wing_purple"),
    }
}
