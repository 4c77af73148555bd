/*
 * Short-lived sprite particles drawn from fixed-size pools: one pool per sprite and layer in each combat
 * engine, kept in the engine's custom data and registered as a layered rendering plugin. spawnSprite
 * checks a particle out of the pool (false when the pool is full), the pool moves, spins, grows and
 * fades its particles in advance, and returns each to the pool when its fade-out ends. A particle with
 * an anchor ship moves along with that ship. render draws each particle twice: its colour with normal
 * blending and its emissive colour additively.
 */
package cn.zaldatro.astd.renderer.boxutil.pool

import cn.zaldatro.astd.api.AstdLog
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ViewportAPI
import java.awt.Color
import org.lwjgl.opengl.GL11
import org.lwjgl.util.vector.Vector2f

object PooledCombatVfx {
    /** Particles one pool holds at once; a spawn beyond that is refused. */
    const val CAPACITY = 1024

    private const val KEY_PREFIX = "astd_pooled_combat_vfx:"

    /** One pool per sprite and layer. */
    data class SpritePoolKey(val spriteId: String, val layer: CombatEngineLayers)

    /**
     * Spawns one particle at ([x], [y]) moving at ([vx], [vy]) su/s, turned [angle] degrees and spinning at
     * [angularVelocity] deg/s. [size] and [size2] are its half extents, growing by [sizeVel] and [sizeVel2]
     * per second. It fades in over [fadeIn], holds for [full] and fades out over [fadeOut] seconds. With an
     * [anchor] it moves along with that ship. False when the pool is full.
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
        size2: Float = size,
        sizeVel: Float = 0f,
        sizeVel2: Float = sizeVel,
        color: Color,
        emissive: Color,
        fadeIn: Float,
        full: Float,
        fadeOut: Float,
        anchor: ShipAPI? = null,
    ): Boolean {
        val p = poolOf(engine, pool).checkOut() ?: return false
        p.x = x
        p.y = y
        p.vx = vx
        p.vy = vy
        p.angle = angle
        p.spin = angularVelocity
        p.sizeX = size
        p.sizeY = size2
        p.growX = sizeVel
        p.growY = sizeVel2
        p.color = color
        p.emissive = emissive
        p.fadeIn = fadeIn
        p.full = full
        p.fadeOut = fadeOut
        p.age = 0f
        p.anchor = anchor
        if (anchor != null) p.anchorAt.set(anchor.location)
        return true
    }

    private fun poolOf(engine: CombatEngineAPI, key: SpritePoolKey): SpritePool {
        val name = KEY_PREFIX + key.spriteId + ":" + key.layer
        val existing = engine.customData[name] as? SpritePool
        if (existing != null && !existing.isExpired) return existing
        val created = SpritePool(engine, key)
        engine.addLayeredRenderingPlugin(created)
        engine.customData[name] = created
        return created
    }

    class Particle {
        var x = 0f
        var y = 0f
        var vx = 0f
        var vy = 0f
        var angle = 0f
        var spin = 0f
        var sizeX = 0f
        var sizeY = 0f
        var growX = 0f
        var growY = 0f
        var color: Color = Color.WHITE
        var emissive: Color = Color.WHITE
        var fadeIn = 0f
        var full = 0f
        var fadeOut = 0f
        var age = 0f
        var anchor: ShipAPI? = null
        val anchorAt = Vector2f()

        val life: Float get() = fadeIn + full + fadeOut

        /** 0..1: up over the fade-in, 1 while full, down over the fade-out. */
        val alpha: Float
            get() = when {
                age < fadeIn -> age / fadeIn
                age < fadeIn + full -> 1f
                fadeOut > 0f -> (1f - (age - fadeIn - full) / fadeOut).coerceIn(0f, 1f)
                else -> 0f
            }
    }

    /** The particles of one sprite and layer in one engine. */
    class SpritePool(
        private val engine: CombatEngineAPI,
        val key: SpritePoolKey,
    ) : BaseCombatLayeredRenderingPlugin(key.layer) {
        private val live = ArrayList<Particle>(64)
        private val free = ArrayList<Particle>(64)
        private var expired = false
        private var spriteFailed = false

        /** Particles accepted since the pool was made. */
        var spawned = 0
            private set

        val liveCount: Int get() = live.size

        fun checkOut(): Particle? {
            if (expired || live.size >= CAPACITY) return null
            val p = if (free.isEmpty()) Particle() else free.removeAt(free.size - 1)
            live += p
            spawned++
            return p
        }

        override fun getRenderRadius(): Float = Float.MAX_VALUE

        override fun isExpired(): Boolean = expired

        override fun cleanup() {
            live.clear()
            free.clear()
            expired = true
        }

        override fun advance(amount: Float) {
            if (expired || engine.isPaused || amount <= 0f) return
            var i = live.size - 1
            while (i >= 0) {
                val p = live[i]
                p.age += amount
                if (p.age >= p.life) {
                    p.anchor = null
                    live.removeAt(i)
                    free += p
                } else {
                    val anchor = p.anchor
                    if (anchor != null && engine.isEntityInPlay(anchor)) {
                        p.x += anchor.location.x - p.anchorAt.x
                        p.y += anchor.location.y - p.anchorAt.y
                        p.anchorAt.set(anchor.location)
                    }
                    p.x += p.vx * amount
                    p.y += p.vy * amount
                    p.angle += p.spin * amount
                    p.sizeX = (p.sizeX + p.growX * amount).coerceAtLeast(0f)
                    p.sizeY = (p.sizeY + p.growY * amount).coerceAtLeast(0f)
                }
                i--
            }
        }

        override fun render(layer: CombatEngineLayers, viewport: ViewportAPI) {
            if (expired || spriteFailed || layer != this.layer || live.isEmpty()) return
            val sprite = try {
                Global.getSettings().getSprite(key.spriteId)
            } catch (t: Throwable) {
                spriteFailed = true
                AstdLog.logger.warn("[ASTD] 粒子池贴图读取失败 ${key.spriteId}，该池本场缺席", t)
                return
            }
            val savedWidth = sprite.width
            val savedHeight = sprite.height
            GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT or GL11.GL_ENABLE_BIT)
            try {
                for (p in live) {
                    val alpha = p.alpha
                    if (alpha <= 0.002f) continue
                    sprite.angle = p.angle
                    sprite.setSize(p.sizeX * 2f, p.sizeY * 2f)
                    sprite.setNormalBlend()
                    sprite.color = p.color
                    sprite.setAlphaMult(alpha)
                    sprite.renderAtCenter(p.x, p.y)
                    sprite.setAdditiveBlend()
                    sprite.color = p.emissive
                    sprite.renderAtCenter(p.x, p.y)
                }
            } finally {
                sprite.setSize(savedWidth, savedHeight)
                GL11.glPopAttrib()
            }
        }
    }
}
