/*
 * Holds the pure state and push math for the charge run, with no engine calls. A Sprint is
 * immutable, and each transition returns a copy or the same value unchanged. beginSprint moves a
 * run to SPRINTING. A heavy hit (onCollision, fed by isHeavyCollision) moves it to SETTLING and
 * marks it settled. onSprintEnd finishes either phase as DONE. pushSpeed and pushImpulse turn
 * masses and speeds into the shove applied on impact.
 */
package cn.zaldatro.astd.combat.shipsystems

/**
 * Pure math for Gression Charge (the ram / charge-push ship system).
 */
internal object GressionChargeMath {
    /** Sprint phase. */
    enum class Phase { IDLE, CHARGING, SPRINTING, SETTLING, DONE }

    /**
     * Run phase state. [settled] marks a run that has been settled by a heavy hit or has ended.
     */
    data class Sprint(
        val phase: Phase = Phase.IDLE,
        val settled: Boolean = false,
    )

    /**
     * Cone half-angle (deg) = arc/2, so [arcDeg] is the FULL cone width. NaN or non-positive
     * input gives 0.
     */
    fun halfAngleDeg(arcDeg: Float): Float =
        if (arcDeg.isNaN() || arcDeg <= 0f) 0f else arcDeg / 2f

    /** Mass multiplier = 1 + bonus (e.g. 0.35 -> 1.35). Identity for a degenerate bonus. */
    fun massMultiplier(bonusFraction: Float): Float =
        if (bonusFraction.isNaN() || bonusFraction < 0f) 1f else 1f + bonusFraction

    /** A run may begin only when it is unsettled and not DONE. */
    fun beginSprint(sprint: Sprint): Sprint =
        if (sprint.settled || sprint.phase == Phase.DONE) sprint
        else sprint.copy(phase = Phase.SPRINTING, settled = false)

    /**
     * Applies a heavy hull impact to an unsettled SPRINTING run only, moving it to SETTLING
     * and marking it settled.
     */
    fun onCollision(sprint: Sprint, heavyCollision: Boolean): Sprint =
        if (sprint.phase != Phase.SPRINTING || sprint.settled || !heavyCollision) sprint
        else sprint.copy(phase = Phase.SETTLING, settled = true)

    /**
     * A heavy ram needs no projectile, a matching collision type, a non-continuous contact,
     * and a finite [damage] at/above [threshold].
     */
    fun isHeavyCollision(
        noProjectile: Boolean,
        collisionType: Boolean,
        continuous: Boolean,
        damage: Float,
        threshold: Float,
    ): Boolean {
        // A +Infinity damage would pass the threshold comparison, so finiteness is checked
        // explicitly.
        val finite = damage.isFinite()
        return noProjectile && collisionType && !continuous
                && finite
                && damage >= threshold
    }

    /**
     * Push impulse: the larger of [pushSpeed] and [pushSpeed] minus [forwardSpeed].
     */
    fun pushImpulse(forwardSpeed: Float, pushSpeed: Float): Float =
        maxOf(pushSpeed, pushSpeed - forwardSpeed)

    /**
     * Push speed scaled by the square root of the source/target mass ratio (target mass
     * floored at 1), clamped to [push_floor]..[push_cap]. Non-finite or invalid masses give 0.
     */
    fun pushSpeed(sourceMass: Float, targetMass: Float): Float {
        // A zero target mass is accepted and later floored to 1.
        if (!sourceMass.isFinite() || !targetMass.isFinite()
            || sourceMass <= 0f || targetMass < 0f
        ) return 0f
        // Example: source 1000, target 250 gives a ratio of 4.
        val ratio = sourceMass / targetMass.coerceAtLeast(1f)
        // The square root softens the mass advantage: a ratio of 4 scales the base speed by 2.
        val scale = kotlin.math.sqrt(ratio.toDouble()).toFloat()
        // Example: 260 * 2 = 520 is capped to 450, while a ratio of 0.25 gives 130, which rises to
        // the 140 floor.
        return (BASE_PUSH_SPEED * scale).coerceIn(push_floor, push_cap)
    }

    /**
     * Sprint end: a SPRINTING or SETTLING run becomes DONE and settled; any other phase is
     * left unchanged.
     */
    fun onSprintEnd(sprint: Sprint): Sprint {
        // IDLE, CHARGING and DONE pass through unchanged.
        if (sprint.phase != Phase.SPRINTING && sprint.phase != Phase.SETTLING) return sprint
        if (sprint.settled) return sprint.copy(phase = Phase.DONE)
        // An unsettled run that ends without a heavy hit is marked settled here too.
        return sprint.copy(phase = Phase.DONE, settled = true)
    }

    /**
     * Lower and upper bounds for pushSpeed; BASE_PUSH_SPEED is the result at equal masses.
     */
    private const val push_floor = 140f
    private const val push_cap = 450f
    private const val BASE_PUSH_SPEED = 260f
}
