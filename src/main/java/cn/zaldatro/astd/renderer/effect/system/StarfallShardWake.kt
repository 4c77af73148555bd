/*
 * Sprays triangular shard sprites backwards off the rear-facing hull edges of a dashing ship. emit
 * skips ships far from the viewport and refreshes the ship's exact bounds to its current position
 * and facing. It then hands the segments to sampleStarfallWake with a random phase. The sampler
 * calls spawn once per sample point and stops as soon as spawn returns false. All shards share one
 * sprite pool key drawn below ships.
 */
package cn.zaldatro.astd.renderer.effect.system

import cn.zaldatro.astd.renderer.boxutil.pool.PooledCombatVfx

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.combat.ShipAPI

import java.awt.Color

import kotlin.math.roundToInt

import org.lazywizard.lazylib.MathUtils
import org.lwjgl.util.vector.Vector2f

/**
 * 沿船体尾侧逐粒抽取的星辉碎片。
 */
object StarfallShardWake {
    private val pool =
        PooledCombatVfx.SpritePoolKey(
            "graphics/fx/astd_shard_tri.png",
            CombatEngineLayers.BELOW_SHIPS_LAYER,
        )

    /**
     * Plain shard colour and its additive glow; the ice pair below is used for roughly one shard
     * in four.
     */
    private val blue = Color(55, 140, 255, 185)

    private val blueGlow = Color(45, 115, 255, 60)

    private val ice = Color(126, 208, 255, 205)

    private val iceGlow = Color(99, 185, 255, 72)

    fun emit(
        engine: CombatEngineAPI,
        ship: ShipAPI,
        dashDirection: Vector2f,
    ) {
        // Ships more than 200 beyond their collision radius from the viewport get no sampling or
        // spawning at all.
        if (!engine.viewport.isNearViewport(ship.location, ship.collisionRadius + 200f)) return
        val bounds = ship.exactBounds
        // Bounds are updated first so the segments sit in world coordinates at the current
        // location and facing, matching the center passed to the sampler.
        bounds.update(ship.location, ship.facing)
        // A random phase shifts every sample point along the rear edges, so successive calls don't
        // place shards at the same spots.
        val phase = MathUtils.getRandomNumberInRange(0.01f, 0.99f)
        bounds.segments.sampleStarfallWake(
            center = ship.location,
            forward = dashDirection,
            phase = phase,
        ) { x, y, spread ->
            spawn(engine, x, y, dashDirection, spread)
        }
    }

    /**
     * Velocity runs backwards along forward at 95–245 plus a sideways part along forward's left
     * perpendicular (-y, x) of at most spread times the speed; e.g. speed 200 with spread 0.22
     * allows up to 44 sideways. Returns the pool's result so the sampler can stop early.
     */
    private fun spawn(
        engine: CombatEngineAPI,
        x: Float,
        y: Float,
        forward: Vector2f,
        spread: Float,
    ): Boolean {
        val speed = MathUtils.getRandomNumberInRange(95f, 245f)
        val sideways = speed * MathUtils.getRandomNumberInRange(-spread, spread)
        // Width falls in about 4.0–13.4; both dimensions are rounded and then halved.
        val width = MathUtils.getRandomNumberInRange(6f, 20f) * 0.67f
        val height = width * MathUtils.getRandomNumberInRange(0.65f, 1.1f)
        val hot = MathUtils.getRandomNumberInRange(0f, 1f) < 0.25f
        return PooledCombatVfx.spawnSprite(
            pool = pool,
            engine = engine,
            x = x,
            y = y,
            vx = -forward.x * speed - forward.y * sideways,
            vy = -forward.y * speed + forward.x * sideways,
            angle = MathUtils.getRandomNumberInRange(0f, 360f),
            angularVelocity = MathUtils.getRandomNumberInRange(-250f, 250f),
            size = width.roundToInt() * 0.5f,
            size2 = height.roundToInt() * 0.5f,
            color = if (hot) ice else blue,
            emissive = if (hot) iceGlow else blueGlow,
            fadeIn = 0.025f,
            full = MathUtils.getRandomNumberInRange(0.14f, 0.32f),
            fadeOut = 0.36f,
        )
    }
}
