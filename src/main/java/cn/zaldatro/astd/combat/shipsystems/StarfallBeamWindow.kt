/*
 * Tracks in ship time how long ago a beam burst ended and reports whether a new one must still
 * wait. advance is called every frame. It sets remaining and keeps the elapsed time across frames
 * in groupElapsed.
 */
package cn.zaldatro.astd.combat.shipsystems

/**
 * Pure ship-time scheduler for vanilla burst-beam weapons.
 *
 * A new burst is eligible only after the scaled cooldown has elapsed in ship time.
 */
class StarfallBeamWindow(
    private val original: Float,
    private val burstLength: Float,
    private val skipIdle: Boolean,
) {
    var remaining: Float = 0f
        private set

    private var lastBurstLeft: Float? = null
    private var groupElapsed: Float? = null

    /**
     * Example: original 4 at rate 2 gives 4 * 0.25 / 2 = 0.5, which is also the floor.
     */
    fun cooldownAt(rate: Float): Float = (original * StarfallWeaponCooldowns.COOLDOWN_MULT / rate)
        .coerceAtLeast(0.5f)

    fun advance(
        seconds: Float,
        burstLeft: Float,
        nativeLeft: Float,
        emitting: Boolean,
        ammoSpent: Boolean = false,
        rate: Float = 1f,
    ): Boolean {
        // Burst time below the full length means a burst is running, so the gap restarts.
        if (burstLeft < burstLength || (skipIdle && nativeLeft == 0f && emitting)) {
            lastBurstLeft = burstLeft
            groupElapsed = null
            remaining = 0f
            return skipIdle
        }

        val finished = lastBurstLeft
        lastBurstLeft = null

        // Elapsed comes from the first applicable source: time left over after a finished burst, a
        // fresh ammo spend, the running total, then the native cooldown.
        val elapsed = when {
            finished != null -> (seconds - finished).coerceAtLeast(0f)
            ammoSpent -> (seconds - burstLength).coerceAtLeast(0f)
            groupElapsed != null -> groupElapsed!! + if (rate > 0f) seconds else 0f
            nativeLeft > 0f -> if (rate > 0f) {
                ((original - nativeLeft) / rate).coerceAtLeast(0f)
            } else {
                0f
            }
            else -> return false
        }

        remaining = if (rate > 0f) (cooldownAt(rate) - elapsed).coerceAtLeast(0f) else Float.POSITIVE_INFINITY
        // The total is kept while either clock is still running.
        groupElapsed = if (remaining > 0f || nativeLeft > 0f) elapsed else null
        return remaining > 0f
    }
}
