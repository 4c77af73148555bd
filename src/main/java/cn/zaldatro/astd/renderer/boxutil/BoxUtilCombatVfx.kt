/*
 * The mod's door to the boxutil renderer in combat. ensureReady gives an engine its registry of boxutil
 * entities (kept in the engine's customData); addEntity registers an entity there and returns 0, or a
 * non-zero state when it cannot; removeEntity deletes an entity, which the registry then drops. Nebula
 * puffs go through one resident FlareParticlePool per engine, whose controller is reset once idle.
 */
package cn.zaldatro.astd.renderer.boxutil

import cn.zaldatro.astd.renderer.boxutil.pool.FlareParticlePool

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers

import java.awt.Color

import org.boxutil.base.RenderEntity
import org.lwjgl.util.vector.Vector2f

object BoxUtilCombatVfx {
    private const val REGISTRY_KEY = "astd_boxutil_registry"
    private const val NEBULA_POOL_KEY = "astd_boxutil_nebula"

    /** addEntity states other than 0. */
    private const val STATE_NOT_READY = 1
    private const val STATE_DELETED = 2

    /** The boxutil entities registered with one engine, live ones only. */
    class Registry {
        val entities = ArrayList<RenderEntity>()
    }

    /** Gives the engine its entity registry, once. */
    fun ensureReady(engine: CombatEngineAPI) {
        if (engine.customData[REGISTRY_KEY] !is Registry) engine.customData[REGISTRY_KEY] = Registry()
    }

    /** Registers the entity with the engine: 0 when done, [STATE_NOT_READY] or [STATE_DELETED] when not. */
    fun addEntity(engine: CombatEngineAPI, entity: RenderEntity): Int {
        val registry = engine.customData[REGISTRY_KEY] as? Registry ?: return STATE_NOT_READY
        if (entity.hasDelete()) return STATE_DELETED
        registry.entities.removeAll { it.hasDelete() }
        if (entity !in registry.entities) registry.entities += entity
        return 0
    }

    /** Takes the entity out of rendering: it is deleted, and its registry drops it. */
    fun removeEntity(entity: RenderEntity) {
        entity.delete()
    }

    /** An angle in degrees wrapped into 0 until 360. */
    fun normalizeFacingDeg(deg: Float): Float {
        val wrapped = deg % 360f
        return if (wrapped < 0f) wrapped + 360f else wrapped
    }

    /** Lets the nebula controller start afresh when none of its puffs is still showing. */
    fun resetNebulaControllerIfIdle(engine: CombatEngineAPI) {
        val pool = engine.customData[NEBULA_POOL_KEY] as? FlareParticlePool ?: return
        if (pool.controllerCleared || pool.expired) FlareParticlePool.dispose(engine, NEBULA_POOL_KEY)
    }

    /**
     * One soft nebula puff of [size] × [size2] drifting at [velocity], [color] at [opacity], fading in over a
     * fifth of [duration] and out over the rest; [endSizeMult] is not carried by the flare pool. False when
     * the engine has no nebula pool.
     */
    fun addNebulaParticle(
        engine: CombatEngineAPI,
        location: Vector2f,
        velocity: Vector2f,
        size: Float,
        size2: Float,
        endSizeMult: Float,
        opacity: Float,
        duration: Float,
        color: Color,
    ): Boolean {
        val pool = FlareParticlePool.obtain(
            engine, NEBULA_POOL_KEY, CombatEngineLayers.ABOVE_PARTICLES_LOWER, true,
            1f, 1f, NEBULA_CAPACITY, NEBULA_MAX_DURATION,
        ) ?: return false
        val alpha = (color.alpha * opacity.coerceIn(0f, 1f)).toInt()
        val core = Color(color.red, color.green, color.blue, alpha)
        val full = size * size2
        pool.spawn(location, 0f, velocity, full, full, core, color, duration * 0.2f, 0f, duration * 0.8f)
        return true
    }

    private const val NEBULA_CAPACITY = 1024
    private const val NEBULA_MAX_DURATION = 4f
}
