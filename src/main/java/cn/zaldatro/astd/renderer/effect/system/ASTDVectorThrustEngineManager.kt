package cn.zaldatro.astd.renderer.effect.system

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.ShipAPI

/** The vector-thrust engine visuals' per-ship "system full flame" state, kept in the engine's customData. */
object ASTDVectorThrustEngineManager {
    private const val KEY = "astd_vector_thrust_full_flame"

    /** Seconds for the full flame to ramp from 0 to 1. */
    private const val RAMP_SECONDS = 0.25f

    /**
     * Turns the ship's full flame on (its ramp climbs by this frame's time) or off (the ramp is dropped);
     * returns the ramp, 0..1.
     */
    @Suppress("UNCHECKED_CAST")
    fun setSystemFullFlame(engine: CombatEngineAPI, ship: ShipAPI, full: Boolean): Float {
        val ramps = engine.customData.getOrPut(KEY) { HashMap<String, Float>() } as MutableMap<String, Float>
        if (!full) {
            ramps.remove(ship.id)
            return 0f
        }
        val ramp = ((ramps[ship.id] ?: 0f) + engine.elapsedInLastFrame / RAMP_SECONDS).coerceAtMost(1f)
        ramps[ship.id] = ramp
        return ramp
    }
}
