/*
 * Scores possible targets for a shuttle from the contact's offset from the shuttle and the
 * contact's velocity, in world units and degrees. aimScore calls interceptTime, aims at where the
 * contact will be at that time, measures the turn to that bearing and the range margin, and blends
 * these into one score. classOf, withLockBonus and outbids are separate helpers for ranking
 * contacts and keeping a lock.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Target scoring for starfall wing shuttles: intercept time, turn angle, size and reach are combined
 * into one score per contact.
 */
public object StarfallWingTargeting {

    /**
     * Priority class, lower first: a locked target in range, then other targets in range that are not
     * fighters, then fighters, then the rest.
     */
    public fun classOf(isFighter: Boolean, locked: Boolean, inRange: Boolean): Int = when {
        locked && inRange -> 0
        isFighter -> 2
        inRange -> 1
        else -> 3
    }

    /**
     * Distance a shuttle doing [speed] covers while coasting, from [COAST_SECONDS] and [COAST_FRICTION].
     */
    public fun coastDistance(speed: Float): Float = speed * COAST_SECONDS * COAST_FRICTION

    /** Adds [LOCK_BONUS] to the score of the currently locked target. */
    public fun withLockBonus(score: Float, locked: Boolean): Float = if (locked) score + LOCK_BONUS else score

    /** A new contact must beat the current one by more than [SWITCH_MARGIN]. */
    public fun outbids(candidateScore: Float, currentScore: Float): Boolean =
        candidateScore - currentScore > SWITCH_MARGIN

    /**
     * Seconds until a shuttle doing [speed] can first meet a contact at the given offset moving at the
     * given velocity, or NaN when it never can.
     */
    public fun interceptTime(offsetX: Float, offsetY: Float, velocityX: Float, velocityY: Float, speed: Float): Float {
        // Solves |offset + velocity * t| = speed * t, that is (v² − s²)t² + 2(offset·v)t +
        // |offset|² = 0, for its smallest positive t.
        val distance2 = offsetX * offsetX + offsetY * offsetY
        // A contact at zero offset is met at once.
        if (distance2 <= 0f) return 0f
        val quadratic = velocityX * velocityX + velocityY * velocityY - speed * speed
        val linear = 2f * (offsetX * velocityX + offsetY * velocityY)
        // When the contact's speed equals the shuttle's, the equation is linear and t = |offset|²
        // / −linear, which is positive only while the contact closes in.
        if (abs(quadratic) <= EPSILON) {
            if (linear >= 0f) return Float.NaN // no forward-looking meeting: the gap never closes
            return distance2 / (-linear)
        }
        // For example, a stationary contact 1000 away with speed 500 gives quadratic −250000,
        // linear 0 and discriminant 1e12, so root is 1e6, t1 = 2 and t2 = −2, and the result is 2
        // s.
        val discriminant = linear * linear - 4f * quadratic * distance2
        if (discriminant < 0f) return Float.NaN // outrun
        val root = sqrt(discriminant)
        val t1 = (-linear - root) / (2f * quadratic)
        val t2 = (-linear + root) / (2f * quadratic)
        // Both roots are checked because the sign of quadratic decides which one is smaller; roots
        // that are not positive or not finite are dropped, and NaN remains when none is left.
        var best = Float.NaN
        if (t1 > 0f && t1.isFinite()) best = t1
        if (t2 > 0f && t2.isFinite() && (best.isNaN() || t2 < best)) best = t2
        return best
    }

    /** Direction of an offset in degrees. */
    public fun bearing(offsetX: Float, offsetY: Float): Float =
        Math.toDegrees(atan2(offsetY.toDouble(), offsetX.toDouble())).toFloat()

    /** Facing that leads a moving target: where it will be after [time], not where it is. */
    public fun leadFacing(offsetX: Float, offsetY: Float, velocityX: Float, velocityY: Float, time: Float): Float =
        bearing(offsetX + velocityX * time, offsetY + velocityY * time)

    /** Signed degrees from [from] to [to], normalized to [-180, 180). */
    public fun angleBetween(from: Float, to: Float): Float =
        ((to - from) % 360f + 540f) % 360f - 180f

    /**
     * Score of one contact, higher is better: short intercept time, small turn angle, large angular
     * size and range margin count for it, turning that takes longer than the flight counts against it.
     * A contact that cannot be reached, even allowing for [coastDistance], is scaled by
     * [UNREACHABLE_FACTOR].
     */
    public fun aimScore(
        offsetX: Float,
        offsetY: Float,
        velocityX: Float,
        velocityY: Float,
        radius: Float,
        facing: Float,
        speed: Float,
        turnRate: Float,
        remainingRange: Float,
    ): Float {
        val distance = sqrt(offsetX * offsetX + offsetY * offsetY)
        val intercept = interceptTime(offsetX, offsetY, velocityX, velocityY, speed)
        val reachable = !intercept.isNaN()
        // An unreachable contact falls back to the straight-line time at the shuttle's speed, with
        // speed floored at 1 so the division never divides by zero.
        val time = if (reachable) intercept else distance / max(speed, 1f)
        val lead = if (reachable) leadFacing(offsetX, offsetY, velocityX, velocityY, time)
            else bearing(offsetX, offsetY)
        // For a reachable contact, speed * time is the length of the flight path to the meeting
        // point.
        val leadDistance = if (reachable) speed * time else distance
        // margin is positive when the remaining range, plus the contact's radius, covers that
        // path.
        val margin = (remainingRange + radius) - leadDistance

        val turn = abs(angleBetween(facing, lead))
        // facePenalty is the turning time beyond the flight time, and it is zero when the shuttle
        // can face the lead point in time.
        val turnTime = turn / max(turnRate, 1f)
        val facePenalty = (turnTime - time).coerceAtLeast(0f)
        // angularSize approximates the angular size as radius over distance, with distance floored at 1.
        val angularSize = radius / max(distance, 1f)

        // Each bonus term falls to half at its scale: 0.6 s gives 1.0 of the 2.0 time weight, 75
        // degrees gives 0.75 and angularSize 0.15 gives 0.6. The reach term is clamped to [0, 1], the
        // penalty ratio stays below 1, and EPSILON keeps the denominator positive when both time
        // and penalty are 0.
        val s =
            TIME_WEIGHT / (1f + time / TIME_SCALE) +
                ANGLE_WEIGHT / (1f + turn / ANGLE_SCALE) +
                SIZE_WEIGHT * (angularSize / (angularSize + ANGULAR_SCALE)) +
                REACH_WEIGHT * (margin / max(remainingRange, 1f)).coerceIn(0f, 1f) -
                TURN_WEIGHT * (facePenalty / (facePenalty + time + EPSILON))
        // A contact whose margin falls short by no more than the coast distance still scores in
        // full; at speed 800, a shortfall of up to 200 is allowed.
        val passesOnReachableCoast = reachable && margin >= -coastDistance(speed)
        return if (passesOnReachableCoast) s else s * UNREACHABLE_FACTOR
    }

    private const val TIME_SCALE = 0.6f // s at which the close-in advantage halves

    private const val ANGLE_SCALE = 75f // degrees at which the direct-shot advantage halves

    private const val ANGULAR_SCALE = 0.15f // angular size at which the size term is half

    private const val TIME_WEIGHT = 2.0f

    private const val ANGLE_WEIGHT = 1.5f

    private const val SIZE_WEIGHT = 1.2f

    private const val REACH_WEIGHT = 0.8f

    private const val TURN_WEIGHT = 1.6f

    private const val UNREACHABLE_FACTOR = 0.15f // score multiplier for a contact that cannot be reached

    private const val SWITCH_MARGIN = 0.5f

    private const val LOCK_BONUS = 1.0f

    private const val EPSILON = 1e-4f

    /** Coast duration used by [coastDistance]. */
    private const val COAST_SECONDS = 0.5f

    /** Coast friction factor used by [coastDistance]. */
    private const val COAST_FRICTION = 0.5f
}
