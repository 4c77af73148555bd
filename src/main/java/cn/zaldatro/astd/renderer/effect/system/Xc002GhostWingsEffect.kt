/*
 * Draws a pair of translucent ghost wings beside each Xc-002 that its hullmod tracks. The hullmod
 * calls track every frame, paused or not; the per-engine renderer, kept in the engine's customData
 * and registered as a layered rendering plugin, forgets a ship that is dead, a hulk, or has not
 * been tracked for STALE_AFTER seconds of unpaused time.
 */
package cn.zaldatro.astd.renderer.effect.system

import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ViewportAPI

import kotlin.math.cos
import kotlin.math.sin

import org.lwjgl.opengl.GL11

/** Xc-002 "虚像之翼"：在船两侧叠画半透明幻影机翼（GL11 直绘）。 */
object Xc002GhostWingsEffect {

    /** 引擎 customData 里挂渲染器实例的键。 */
    private const val ENGINE_KEY = "astd_xc_002_ghost_wings_renderer"

    /** 超过该时长（秒）未被追踪的船不再绘制。 */
    private const val STALE_AFTER = 0.5f

    /** 追踪 [ship]：本帧起为其绘制幻影机翼。 */
    fun track(engine: CombatEngineAPI, ship: ShipAPI) {
        val existing = engine.customData[ENGINE_KEY] as? Renderer
        val renderer = existing ?: Renderer(engine).also {
            engine.addLayeredRenderingPlugin(it)
            engine.customData[ENGINE_KEY] = it
        }
        renderer.tracked[ship] = 0f
    }

    private class Renderer(
        private val engine: CombatEngineAPI,
    ) : BaseCombatLayeredRenderingPlugin(CombatEngineLayers.BELOW_SHIPS_LAYER) {
        /** 被追踪的船 → 距上次追踪的秒数。 */
        val tracked = LinkedHashMap<ShipAPI, Float>()

        override fun getRenderRadius(): Float = Float.MAX_VALUE

        override fun advance(amount: Float) {
            if (engine.isPaused) return
            val iterator = tracked.entries.iterator()
            while (iterator.hasNext()) {
                val e = iterator.next()
                e.setValue(e.value + amount)
                if (!e.key.isAlive || e.key.isHulk || e.value > STALE_AFTER) iterator.remove()
            }
        }

        override fun render(layer: CombatEngineLayers, viewport: ViewportAPI) {
            if (layer != this.layer || tracked.isEmpty()) return
            GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT or GL11.GL_ENABLE_BIT)
            try {
                GL11.glDisable(GL11.GL_TEXTURE_2D)
                GL11.glEnable(GL11.GL_BLEND)
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE)
                for (ship in tracked.keys) {
                    // Each wing is a triangle from the hull's centre out to one side and back,
                    // with its tip one collision radius out and half a radius aft.
                    val r = ship.collisionRadius
                    val rad = Math.toRadians(ship.facing.toDouble())
                    val fx = cos(rad).toFloat()
                    val fy = sin(rad).toFloat()
                    val x = ship.location.x
                    val y = ship.location.y
                    GL11.glBegin(GL11.GL_TRIANGLES)
                    for (side in intArrayOf(1, -1)) {
                        GL11.glColor4f(0.7f, 0.5f, 1f, 0.35f)
                        GL11.glVertex2f(x + fx * r * 0.3f, y + fy * r * 0.3f)
                        GL11.glColor4f(0.7f, 0.5f, 1f, 0f)
                        GL11.glVertex2f(x - fx * r * 0.5f - fy * r * side, y - fy * r * 0.5f + fx * r * side)
                        GL11.glVertex2f(x - fx * r * 0.4f, y - fy * r * 0.4f)
                    }
                    GL11.glEnd()
                }
            } finally {
                GL11.glPopAttrib()
            }
        }
    }
}
