/*
 * Swaps a weapon's refire delay to a fixed target between bursts and swaps it back later. The swap
 * goes through the caller's setTracker, which also receives an optional cooldown value to apply.
 */
package cn.zaldatro.astd.combat.shipsystems

/**
 * Shared state machine for burst-weapon refire delays.
 *
 * Swapping the refire delay keeps the ship-time elapsed rather than the weapon-time remaining.
 */
class StarfallRefireWindow(
    private val target: Float,
    private val setTracker: (delay: Float, remaining: Float?) -> Unit,
) {
    private var previous: Float? = null

    fun apply(inBurst: Boolean, delay: Float, remainingFraction: Float) {
        if (inBurst || delay == target) return
        previous = delay
        // Example: delay 2 and fraction 0.5 give 1, which is at least a 0.5 target, so the
        // cooldown is cleared.
        val rawRemaining = if (remainingFraction > 0f) delay * (1f - remainingFraction) else null
        setTracker(target, if (rawRemaining != null && rawRemaining >= target) 0f else null)
    }

    fun restore(inBurst: Boolean, delay: Float, remainingFraction: Float) {
        val original = previous ?: return
        if (inBurst || delay != target) return
        val rawRemaining = if (remainingFraction > 0f) minOf(original, target) * remainingFraction else null
        setTracker(original, rawRemaining)
    }
}
