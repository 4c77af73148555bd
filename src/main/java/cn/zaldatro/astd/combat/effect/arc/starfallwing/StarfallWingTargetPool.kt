/*
 * Maps each candidate key to the one shot that claimed it. isOpen accepts keys that no shot holds
 * or that the asking shot holds, so a null shot sees only unclaimed keys as open. claim overwrites
 * any holder without checking, and release frees a key only for the shot that holds it.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

/**
 * Tracks which [StarfallWingShot] holds each target, so a target is claimed by at most one shot.
 */
public class StarfallWingTargetPool<K : Any> {

    private val claims = HashMap<K, StarfallWingShot>()

    public fun isOpen(candidate: K, shot: StarfallWingShot?): Boolean {
        val holder = claims[candidate]
        return holder == null || holder === shot
    }

    public fun claim(candidate: K, shot: StarfallWingShot) {
        claims[candidate] = shot
    }

    public fun release(candidate: K?, shot: StarfallWingShot) {
        if (candidate != null && claims[candidate] === shot) {
            claims.remove(candidate)
        }
    }
}
