/*
 * Builds the burst shown when a starfall wing shuttle explodes: an expanding ring sprite, a few
 * drifting nebula puffs, nine spinning shard sprites and finally a screen distortion. Every size,
 * speed and offset scales with the shuttle type's radius, and the tint comes from the type's
 * color. The distortion goes through a pool and a driver plugin, both kept in the combat engine's
 * custom data so each engine gets one of each. The pool is fetched before the driver is ensured,
 * and the driver is only added once a checkout succeeds.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import cn.zaldatro.astd.renderer.boxutil.BoxUtilCombatVfx
import cn.zaldatro.astd.renderer.boxutil.pool.PooledCombatVfx
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import java.awt.Color
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import org.lwjgl.util.vector.Vector2f

private const val POOL_KEY: String = "astd_starfall_wing_distortion_pool"

private const val DRIVER_KEY: String = "astd_starfall_wing_distortion_driver"

private const val CAP_LOG_KEY: String = "astd_starfall_wing_distortion_cap_logged"

private const val FADE_IN_SECONDS: Float = 0.02f

private const val FULL_SECONDS: Float = 0.04f

private const val FADE_OUT_SECONDS: Float = 0.18f

/**
 * Sums the three phases, 0.02 + 0.04 + 0.18 = 0.24 seconds.
 */
private const val LIFETIME_SECONDS: Float = FADE_IN_SECONDS + FULL_SECONDS + FADE_OUT_SECONDS

private const val IDLE_FULL_SECONDS: Float = 10_000_000f

private const val SIZE_IN: Float = 10f

private const val SIZE_FULL_MULT: Float = 0.65f

private const val SIZE_OUT_MULT: Float = 1f

private const val INNER_IN: Float = 0.2f

private const val INNER_FULL: Float = 0.4f

private const val INNER_OUT: Float = 0.7f

private const val RING_HARDNESS: Float = 0.5f

private const val INNER_HARDNESS: Float = 0.6f

private const val POWER_IN: Float = 0.15f

private const val POWER_FULL: Float = 0.1f

private const val POWER_OUT: Float = 0f

private const val MAX_ENTITIES: Int = 512

object StarfallWingVfx {
    private val shockPool = PooledCombatVfx.SpritePoolKey(
        spriteId = "graphics/fx/astd_shockwave_ring.png",
        layer = CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER,
    )

    private val shardPool = PooledCombatVfx.SpritePoolKey(
        spriteId = "graphics/fx/astd_shard_tri.png",
        layer = CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER,
    )

    /**
     * Gives the base RGB for each shuttle type; callers rebuild it with their own alpha, e.g. BLUE
     * becomes (90, 175, 255, 170) for the ring.
     */
    fun color(type: StarfallWingTuning.ShuttleType): Color = when (type) {
        StarfallWingTuning.ShuttleType.BLUE -> Color(90, 175, 255)
        StarfallWingTuning.ShuttleType.RED -> Color(255, 80, 75)
        StarfallWingTuning.ShuttleType.GOLD -> Color(255, 205, 70)
        StarfallWingTuning.ShuttleType.PURPLE -> Color(195, 100, 255)
    }

    fun explosion(engine: CombatEngineAPI, point: Vector2f, type: StarfallWingTuning.ShuttleType) {
        // Runs before any spawn so the helper is ready for this engine.
        BoxUtilCombatVfx.ensureReady(engine)
        val color = color(type)
        val r = type.radius
        val scale = r * 2f
        // Ring timing adds up to this: 0.02 fade-in, 0.06 full, then 0.35 - 0.08 = 0.27 fade-out.
        // For r = 100 the ring starts at size 10 and grows at 90 / 0.35 ≈ 257 per second.
        val duration = 0.35f

        // Expanding shockwave ring
        PooledCombatVfx.spawnSprite(
            engine = engine,
            pool = shockPool,
            x = point.x,
            y = point.y,
            size = r * 0.1f,
            size2 = r * 0.1f,
            sizeVel = r * 0.9f / duration,
            sizeVel2 = r * 0.9f / duration,
            color = Color(color.red, color.green, color.blue, 170),
            emissive = Color(color.red, color.green, color.blue, 60),
            fadeIn = 0.02f,
            full = 0.06f,
            fadeOut = duration - 0.08f,
        )

        // A few nebula puffs drifting outward from the center
        val cloudCount = Random.nextInt(3, 7)
        // nextInt's upper bound is exclusive, so three to six puffs.
        for (i in 0 until cloudCount) {
            val angle = Random.nextFloat() * (PI.toFloat() * 2f)
            // Each puff starts up to 8% of r from the center and moves outward along the same
            // angle at 5% of r per second.
            val offR = Random.nextFloat() * r * 0.08f
            val offset = Vector2f(cos(angle) * offR, sin(angle) * offR)
            val vel = Vector2f(cos(angle) * r * 0.05f, sin(angle) * r * 0.05f)
            // Size is 65–85% of the diameter, so r = 100 gives 130–170, which is passed divided by
            // 1.6 alongside size2 = 1.6.
            val size = scale * (0.65f + Random.nextFloat() * 0.2f)
            BoxUtilCombatVfx.addNebulaParticle(
                engine = engine,
                location = Vector2f(point.x + offset.x, point.y + offset.y),
                velocity = vel,
                size = size / 1.6f,
                size2 = 1.6f,
                endSizeMult = 0.1f,
                opacity = 0.25f,
                duration = 0.45f + Random.nextFloat() * 0.25f,
                color = Color(color.red, color.green, color.blue, 100),
            )
        }

        // Spinning shards flung in random directions
        val count = 9
        for (i in 0 until count) {
            val angle = Random.nextFloat() * (PI.toFloat() * 2f)
            // Speeds span 0.4–1.0 of r per 0.35 seconds; r = 100 gives about 114–286 per second.
            val speed = r * (0.4f + Random.nextFloat() * 0.6f) / duration

            // Shards are 1.5–3.5% of r long and 65% of that wide.
            val shardScale = r * (0.015f + Random.nextFloat() * 0.02f)

            PooledCombatVfx.spawnSprite(
                engine = engine,
                pool = shardPool,
                x = point.x,
                y = point.y,
                vx = cos(angle) * speed,
                vy = sin(angle) * speed,
                angle = Random.nextFloat() * 360f,
                angularVelocity = (Random.nextFloat() * 360f) - 180f,
                size = shardScale,
                size2 = shardScale * 0.65f,
                color = Color(color.red, color.green, color.blue, 190),
                emissive = Color(color.red, color.green, color.blue, 70),
                fadeIn = 0.02f,
                full = 0.08f,
                fadeOut = 0.25f,
            )
        }

        // Spawned last, using the same radius as the visible burst.
        spawnDistortion(engine, point, r)
    }

    private fun spawnDistortion(engine: CombatEngineAPI, point: Vector2f, visualRadius: Float) {
        val pool = poolOf(engine)
        // When the pool refuses a checkout, nothing is spawned and no driver is registered.
        if (!pool.checkout(engine, point, visualRadius)) return
        ensureDriver(engine, pool)
    }

    // One distortion pool per combat engine, kept in the engine's custom data
    private fun poolOf(engine: CombatEngineAPI): DistortionPool {
        val cd = engine.customData
        // The safe cast means a missing entry, or one holding another type, is replaced by a fresh
        // pool stored under the key.
        return cd[POOL_KEY] as? DistortionPool ?: DistortionPool().also { cd[POOL_KEY] = it }
    }

    // Registers the driver plugin only once per engine
    private fun ensureDriver(engine: CombatEngineAPI, pool: DistortionPool) {
        val cd = engine.customData
        // The driver receives the same pool instance that poolOf stored, so later checkouts reach
        // the running driver.
        if (cd[DRIVER_KEY] == true) return
        cd[DRIVER_KEY] = true
        engine.addPlugin(DistortionPoolDriver(engine, pool))
    }
}
