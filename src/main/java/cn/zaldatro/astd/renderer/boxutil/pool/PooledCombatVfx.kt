/*
 * Short-lived sprite particles drawn in batches. Each sprite and layer (a SpritePoolKey) gets one pool per
 * combat engine, kept in the engine's customData and registered as a layered rendering plugin on that layer.
 * spawnSprite adds one sprite to its pool and returns false when the pool is full. Each unpaused frame the
 * pool moves, turns and grows its sprites and drops those whose fade-in, full and fade-out time is over; a
 * sprite with an anchor also moves along with the anchor ship. render draws each sprite additively twice,
 * once in its colour and once in its emissive colour, with its fade as the alpha.
 */
package cn.zaldatro.astd.renderer.boxutil.pool

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ViewportAPI
import java.awt.Color
import org.lwjgl.util.vector.Vector2f

object PooledCombatVfx {
    private const val KEY_PREFIX = "astd_pooled_combat_vfx:"
    /** Sprites one pool holds at once; a spawn beyond it is refused. */
    private const val CAPACITY = 1024

    /** One pool: a sprite image on a combat layer. */
    data class SpritePoolKey(val spriteId: String, val layer: CombatEngineLayers)

    /**
     * Adds one sprite at ([x], [y]) moving at ([vx], [vy]), turned to [angle] and spinning at
     * [angularVelocity] degrees a second. [size] and [size2] are its half-extents along its two axes, growing
     * by [sizeVel] and [sizeVel2] a second. It fades in over [fadeIn], holds for [full] and fades out over
     * [fadeOut] seconds. With an [anchor] it also follows that ship's movement. False when the pool is full.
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
        val renderer = poolOf(engine, pool)
        if (renderer.sprites.size >= CAPACITY) return false
        renderer.sprites += Sprite(
            Vector2f(x, y), Vector2f(vx, vy), angle, angularVelocity, size, size2, sizeVel, sizeVel2,
            color, emissive, fadeIn, full, fadeOut, anchor, anchor?.let { Vector2f(it.location) },
        )
        return true
    }

    private fun poolOf(engine: CombatEngineAPI, key: SpritePoolKey): Pool {
        val existing = engine.customData[KEY_PREFIX + key] as? Pool
        if (existing != null && !existing.isExpired) return existing
        val created = Pool(engine, key)
        engine.addLayeredRenderingPlugin(created)
        engine.customData[KEY_PREFIX + key] = created
        return created
    }

    /** One sprite in flight. */
    private class Sprite(
        val location: Vector2f,
        val velocity: Vector2f,
        var angle: Float,
        val angularVelocity: Float,
        var sizeX: Float,
        var sizeY: Float,
        val sizeVelX: Float,
        val sizeVelY: Float,
        val color: Color,
        val emissive: Color,
        val fadeIn: Float,
        val full: Float,
        val fadeOut: Float,
        val anchor: ShipAPI?,
        val anchorLast: Vector2f?,
    ) {
        var age = 0f

        val lifetime: Float get() = fadeIn + full + fadeOut

        /** 0 → 1 over the fade-in, 1 while full, 1 → 0 over the fade-out. */
        val alpha: Float
            get() = when {
                age < fadeIn -> age / fadeIn
                age < fadeIn + full -> 1f
                fadeOut <= 0f -> 0f
                else -> (1f - (age - fadeIn - full) / fadeOut).coerceIn(0f, 1f)
            }
    }

    private class Pool(
        private val engine: CombatEngineAPI,
        private val key: SpritePoolKey,
    ) : BaseCombatLayeredRenderingPlugin(key.layer) {
        val sprites = ArrayList<Sprite>()
        private var expired = false

        override fun getRenderRadius(): Float = Float.MAX_VALUE

        override fun isExpired(): Boolean = expired

        override fun cleanup() {
            sprites.clear()
            expired = true
        }

        override fun advance(amount: Float) {
            if (expired || engine.isPaused || amount <= 0f) return
            val it = sprites.iterator()
            while (it.hasNext()) {
                val s = it.next()
                s.age += amount
                if (s.age >= s.lifetime) {
                    it.remove()
                    continue
                }
                s.location.translate(s.velocity.x * amount, s.velocity.y * amount)
                if (s.anchor != null && s.anchorLast != null) {
                    s.location.translate(s.anchor.location.x - s.anchorLast.x, s.anchor.location.y - s.anchorLast.y)
                    s.anchorLast.set(s.anchor.location)
                }
                s.angle += s.angularVelocity * amount
                s.sizeX = (s.sizeX + s.sizeVelX * amount).coerceAtLeast(0f)
                s.sizeY = (s.sizeY + s.sizeVelY * amount).coerceAtLeast(0f)
            }
        }

        override fun render(layer: CombatEngineLayers, viewport: ViewportAPI) {
            if (expired || layer != this.layer || sprites.isEmpty()) return
            val sprite = Global.getSettings().getSprite(key.spriteId)
            sprite.setAdditiveBlend()
            for (s in sprites) {
                val alpha = s.alpha
                if (alpha <= 0f) continue
                sprite.angle = s.angle
                sprite.setSize(s.sizeX * 2f, s.sizeY * 2f)
                sprite.setAlphaMult(alpha)
                sprite.color = s.color
                sprite.renderAtCenter(s.location.x, s.location.y)
                sprite.color = s.emissive
                sprite.renderAtCenter(s.location.x, s.location.y)
            }
        }
    }
}
