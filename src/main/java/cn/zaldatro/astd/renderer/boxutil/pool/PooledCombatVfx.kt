package cn.zaldatro.astd.renderer.boxutil.pool

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.combat.ShipAPI
import java.awt.Color

/**
 * Short-lived sprites drawn in pools, one pool per sprite and layer in each engine, instead of an
 * entity per sprite. A pool holds at most [CAPACITY] live sprites; spent ones make room.
 */
object PooledCombatVfx {
    private const val KEY = "astd_pooled_combat_vfx"

    private const val CAPACITY = 1024

    /** A pool: the sprite (its graphics path) and the layer it is drawn on. */
    data class SpritePoolKey(val spriteId: String, val layer: CombatEngineLayers)

    /** One sprite as spawned at engine time [born]; it lives fadeIn + full + fadeOut seconds. */
    private class Sprite(
        val x: Float,
        val y: Float,
        val vx: Float,
        val vy: Float,
        val angle: Float,
        val angularVelocity: Float,
        val size: Float,
        val size2: Float,
        val sizeVel: Float,
        val sizeVel2: Float,
        val color: Color,
        val emissive: Color,
        val fadeIn: Float,
        val full: Float,
        val fadeOut: Float,
        val anchor: ShipAPI?,
        val born: Float,
    ) {
        fun spentAt(now: Float) = now - born >= fadeIn + full + fadeOut
    }

    @Suppress("UNCHECKED_CAST")
    private fun poolsOf(engine: CombatEngineAPI): MutableMap<SpritePoolKey, MutableList<Sprite>> =
        engine.customData.getOrPut(KEY) { HashMap<SpritePoolKey, MutableList<Sprite>>() }
            as MutableMap<SpritePoolKey, MutableList<Sprite>>

    /**
     * Spawns one sprite at (x, y) moving at (vx, vy), turned [angle] and spinning at
     * [angularVelocity]; its two sizes grow by [sizeVel]/[sizeVel2] per second; [color] is its
     * tint and [emissive] its glow; it follows [anchor] when given. False when the pool is full.
     */
    fun spawnSprite(
        engine: CombatEngineAPI,
        pool: SpritePoolKey,
        x: Float,
        y: Float,
        vx: Float = 0f,
        vy: Float = 0f,
        angle: Float = 0f,
        angularVelocity: Float = 0f,
        size: Float,
        size2: Float,
        sizeVel: Float = 0f,
        sizeVel2: Float = 0f,
        color: Color,
        emissive: Color,
        fadeIn: Float,
        full: Float,
        fadeOut: Float,
        anchor: ShipAPI? = null,
    ): Boolean {
        val now = engine.getTotalElapsedTime(false)
        val sprites = poolsOf(engine).getOrPut(pool) { mutableListOf() }
        sprites.removeAll { it.spentAt(now) }
        if (sprites.size >= CAPACITY) return false
        sprites += Sprite(
            x, y, vx, vy, angle, angularVelocity, size, size2, sizeVel, sizeVel2,
            color, emissive, fadeIn, full, fadeOut, anchor, now,
        )
        return true
    }
}
