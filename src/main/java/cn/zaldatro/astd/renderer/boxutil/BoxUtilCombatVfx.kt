package cn.zaldatro.astd.renderer.boxutil

import com.fs.starfarer.api.combat.CombatEngineAPI
import java.awt.Color
import org.boxutil.base.SimpleParticleControlData
import org.boxutil.units.standard.entity.FlareEntity
import org.lwjgl.util.vector.Vector2f

/**
 * The mod's door to BoxUtil in combat: per engine, the entities handed to the renderer and one
 * shared nebula particle controller, kept in the engine's custom data.
 */
object BoxUtilCombatVfx {
    private const val KEY = "astd_boxutil_combat_vfx"

    /** addEntity's answer when [ensureReady] has not run for the engine. */
    private const val NOT_READY = 1

    private const val NEBULA_CAPACITY = 1024

    /** Longest nebula particle life; a controller with no particle added for this long is idle. */
    private const val NEBULA_MAX_DURATION = 4f

    private val ZERO = Vector2f(0f, 0f)

    private class State {
        val entities = mutableListOf<Any>()
        var nebula = newNebula()
        var lastNebulaTime = Float.NEGATIVE_INFINITY
    }

    private fun newNebula() = SimpleParticleControlData(NEBULA_CAPACITY, NEBULA_MAX_DURATION, 0f, false)

    private fun stateOf(engine: CombatEngineAPI): State? = engine.customData[KEY] as? State

    /** Sets up the engine's renderer state once; later calls do nothing. */
    fun ensureReady(engine: CombatEngineAPI) {
        if (stateOf(engine) == null) engine.customData[KEY] = State()
    }

    /** Hands a BoxUtil entity to the engine's renderer: 0 when registered, non-zero when not ready. */
    fun addEntity(engine: CombatEngineAPI, entity: Any): Int {
        val state = stateOf(engine) ?: return NOT_READY
        state.entities += entity
        return 0
    }

    /** Takes an entity out of rendering; the renderer drops deleted entities. */
    fun removeEntity(entity: FlareEntity) {
        entity.delete()
    }

    /**
     * Adds one nebula puff that lives [duration] seconds: [fadeIn], [full], then the rest fading
     * out; [brightness] scales the colour's alpha. False when the engine is not ready or the
     * controller is full.
     */
    fun addNebulaParticle(
        engine: CombatEngineAPI,
        location: Vector2f,
        velocity: Vector2f,
        size: Float,
        duration: Float,
        fadeIn: Float,
        full: Float,
        brightness: Float,
        color: Color,
    ): Boolean {
        val state = stateOf(engine) ?: return false
        val alpha = (color.alpha * brightness).toInt().coerceIn(0, 255)
        val tint = Color(color.red, color.green, color.blue, alpha)
        val fadeOut = (duration - fadeIn - full).coerceAtLeast(0f)
        state.nebula.addParticle(location, 0f, 0f, velocity, Vector2f(size, size), ZERO, tint, tint, fadeIn, full, fadeOut)
            ?: return false
        state.lastNebulaTime = engine.getTotalElapsedTime(false)
        return true
    }

    /** Starts a fresh nebula controller once the last puff added has surely faded. */
    fun resetNebulaControllerIfIdle(engine: CombatEngineAPI) {
        val state = stateOf(engine) ?: return
        if (engine.getTotalElapsedTime(false) - state.lastNebulaTime > NEBULA_MAX_DURATION) state.nebula = newNebula()
    }

    /** Any angle in degrees as [0, 360): -90 gives 270. */
    fun normalizeFacingDeg(degrees: Float): Float = (degrees % 360f + 360f) % 360f
}
