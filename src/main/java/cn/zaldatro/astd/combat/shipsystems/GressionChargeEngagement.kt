/*
 * Decides each frame whether the Gression Charge system should fire, from a Sample snapshot of the
 * ship and an optional Travel snapshot of its move order. shouldActivate tries the combat branch
 * (shouldEngage) first and falls back to the movement branch (shouldTravel). Both branches reject
 * any non-finite numeric input, then apply their own flux, turn-rate, facing and distance gates.
 * Both measure sprint reach as sprint speed times SYSTEM_ACTIVE_SEC.
 */
package cn.zaldatro.astd.combat.shipsystems

internal object GressionChargeEngagement {
    /**
     * A null Travel in Sample means shouldTravel always returns false.
     */
    data class Travel(
        val destDistance: Float,
        val headingDeltaDeg: Float,
        val accelerating: Boolean,
        val decelerating: Boolean,
        val enemyNearby: Boolean,
        val runningQuickly: Boolean,
        val retreating: Boolean,
    )

    data class Sample(
        val hasTarget: Boolean,
        val facingDeltaDeg: Float,
        val surfaceDistance: Float,
        val predictedSurfaceDistance: Float,
        val aimAngularRadiusDeg: Float,
        val sprintSpeed: Float,
        val hardFluxLevel: Float,
        val angularVelocityDeg: Float,
        val pursuing: Boolean,
        val travel: Travel?,
    )

    /** Sustained forward sprint window. */
    const val SYSTEM_ACTIVE_SEC = 3.00f

    /** Enemy-clear radius for the movement-only (travel) auto-fire branch. */
    const val TRAVEL_ENEMY_CLEAR_RADIUS = 2200f

    /** Nominal forward cone half-angle the ram-target selection scans (degrees). */
    const val SELECTION_FORWARD_HALF_ANGLE_DEG = 35f

    /**
     * Engagement only counts 80% of the full sprint distance as reach.
     */
    private const val ENGAGE_REACH_SAFETY = 0.80f
    private const val ENGAGE_FACING_TOLERANCE_DEG = 16f
    private const val ENGAGE_ANGULAR_BONUS_CAP_DEG = 8f
    private const val ENGAGE_MIN_SURFACE_DISTANCE = 120f
    private const val ENGAGE_MIN_PREDICTED_GAIN = 40f
    private const val ENGAGE_MAX_ANGULAR_VELOCITY_DEG = 15f
    /**
     * Hard flux at or above this level blocks engagement; the travel branch tolerates more (0.75).
     */
    private const val ENGAGE_HARD_FLUX_HOLD = 0.68f

    private const val LEAD_MAX_SEC = 0.60f
    private const val TRAVEL_FACING_TOLERANCE_DEG = 12f
    private const val TRAVEL_MAX_ANGULAR_VELOCITY_DEG = 10f
    private const val TRAVEL_MIN_DEST_DISTANCE = 1500f
    private const val TRAVEL_DEST_SPRINT_RATIO = 1.15f
    private const val TRAVEL_HARD_FLUX_HOLD = 0.75f

    /**
     * Reach covered during the active window, e.g. speed 400 gives 1200; NaN, zero or negative
     * speed gives 0.
     */
    fun sprintDistance(sprintSpeed: Float): Float {
        if (sprintSpeed.isNaN() || sprintSpeed <= 0f) return 0f
        return sprintSpeed * SYSTEM_ACTIVE_SEC
    }

    /**
     * Time to cover the gap, capped at 0.6 s, e.g. 300/1000 = 0.3 s, but 900/1000 clamps to 0.6; a
     * negative distance clamps to 0.
     */
    fun leadTimeSec(surfaceDistance: Float, sprintSpeed: Float): Float {
        if (surfaceDistance.isNaN() || sprintSpeed.isNaN() || sprintSpeed <= 0f) return 0f
        return (surfaceDistance / sprintSpeed).coerceIn(0f, LEAD_MAX_SEC)
    }

    /**
     * Short-circuit: when engagement passes, the travel branch is not evaluated.
     */
    fun shouldActivate(sample: Sample): Boolean = shouldEngage(sample) || shouldTravel(sample)

    /**
     * Commit gate for an actual collision run: a real target, aimed, inside sprint reach,
     * not too close, and closing. The facing tolerance adds the clamped aim radius to a
     * base of [ENGAGE_FACING_TOLERANCE_DEG].
     */
    fun shouldEngage(sample: Sample): Boolean {
        if (!sample.hasTarget) return false
        if (!isFinite(sample)) return false
        if (sample.hardFluxLevel >= ENGAGE_HARD_FLUX_HOLD) return false
        // Turn rate is compared by magnitude, so either spin direction blocks.
        if (kotlin.math.abs(sample.angularVelocityDeg) > ENGAGE_MAX_ANGULAR_VELOCITY_DEG) return false
        // Example: aim radius 12 gives a tolerance of 16 + 8 = 24 degrees, since the bonus is
        // capped at 8.
        if (sample.facingDeltaDeg > facingToleranceDeg(sample.aimAngularRadiusDeg)) return false

        // Example: speed 500 gives 1500 * 0.8 = 1200 reach.
        val reach = sprintDistance(sample.sprintSpeed) * ENGAGE_REACH_SAFETY
        if (reach <= 0f) return false
        // Too close to the target.
        if (sample.surfaceDistance < ENGAGE_MIN_SURFACE_DISTANCE) return false
        // Too far for the sprint to reach.
        if (sample.surfaceDistance > reach) return false
        // Must be closing.
        if (sample.predictedSurfaceDistance > sample.surfaceDistance - ENGAGE_MIN_PREDICTED_GAIN) return false
        // The predicted position must also lie inside reach.
        if (sample.predictedSurfaceDistance > reach) return false
        return true
    }

    /**
     * Relaxed movement-only branch: a move order toward a far destination.
     */
    fun shouldTravel(sample: Sample): Boolean {
        val travel = sample.travel ?: return false
        if (!isFinite(sample) || !isFinite(travel)) return false
        if (sample.hardFluxLevel >= TRAVEL_HARD_FLUX_HOLD) return false
        if (kotlin.math.abs(sample.angularVelocityDeg) > TRAVEL_MAX_ANGULAR_VELOCITY_DEG) return false
        // Only a ship still speeding up along its order qualifies.
        if (!travel.accelerating || travel.decelerating) return false
        if (travel.headingDeltaDeg > TRAVEL_FACING_TOLERANCE_DEG) return false
        if (travel.destDistance < TRAVEL_MIN_DEST_DISTANCE) return false
        val sprint = sprintDistance(sample.sprintSpeed)
        if (sprint <= 0f) return false
        // Example: speed 500 gives a sprint of 1500, so the destination must be at least 1725
        // away.
        if (travel.destDistance < sprint * TRAVEL_DEST_SPRINT_RATIO) return false
        // While pursuing, only a retreat qualifies.
        if (sample.pursuing && !travel.retreating) return false
        // Truly clear, OR a quick running-away disengage, OR a deliberate retreat move order.
        if (travel.enemyNearby && !travel.runningQuickly && !travel.retreating) return false
        return true
    }

    /**
     * Negative aim radius adds nothing; the result ranges from 16 to 24 degrees.
     */
    private fun facingToleranceDeg(aimAngularRadiusDeg: Float): Float =
        ENGAGE_FACING_TOLERANCE_DEG + aimAngularRadiusDeg.coerceIn(0f, ENGAGE_ANGULAR_BONUS_CAP_DEG)

    /**
     * Only numeric fields are checked; the nested travel snapshot is checked separately by the
     * Travel overload.
     */
    private fun isFinite(sample: Sample): Boolean =
        finite(sample.sprintSpeed)
                && finite(sample.facingDeltaDeg)
                && finite(sample.surfaceDistance)
                && finite(sample.predictedSurfaceDistance)
                && finite(sample.aimAngularRadiusDeg)
                && finite(sample.hardFluxLevel)
                && finite(sample.angularVelocityDeg)

    private fun isFinite(travel: Travel): Boolean =
        finite(travel.destDistance) && finite(travel.headingDeltaDeg)

    /**
     * Rejects NaN and both infinities.
     */
    private fun finite(value: Float): Boolean = !value.isNaN() && !value.isInfinite()
}
