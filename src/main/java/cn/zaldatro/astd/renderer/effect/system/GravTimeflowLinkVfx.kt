/*
 * The link drawn between two ships while something flows from one to the other: a band of additive
 * quads from the source ship to the receiving ship, with bright pulses running along it toward the
 * receiver. attach registers one layered rendering plugin per link; the caller drives it each frame
 * with update (system level and transfer intensity) and ends it with dispose, after which it fades
 * out and expires. It also fades out by itself when either ship dies or leaves play.
 */
package cn.zaldatro.astd.renderer.effect.system

import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ViewportAPI
import java.awt.Color
import kotlin.math.sin
import kotlin.math.sqrt
import org.lwjgl.opengl.GL11

class GravTimeflowLinkVfx private constructor(
    private val engine: CombatEngineAPI,
    val from: ShipAPI,
    val to: ShipAPI,
    val style: Style,
    val id: String,
    private val fadeIn: Float,
    private val fadeOut: Float,
) : BaseCombatLayeredRenderingPlugin(style.layer) {

    /** The look of one kind of link: colours, band width, pulse spacing and speed (su/s). */
    class Style(
        val core: Color,
        val fringe: Color,
        val width: Float,
        val pulseSpacing: Float,
        val pulseSpeed: Float,
        val layer: CombatEngineLayers = CombatEngineLayers.BELOW_SHIPS_LAYER,
    )

    /** 0..1: rises over fadeIn while attached, falls over fadeOut once disposed. */
    var fade = 0f
        private set
    var level = 0f
        private set
    var intensity = 0f
        private set
    var disposed = false
        private set
    private var phase = 0f

    /** The caller's per-frame drive: the system's effect level and the transfer intensity (0..1). */
    fun update(delta: Float, level: Float, intensity: Float) {
        this.level = level.coerceIn(0f, 1f)
        this.intensity = intensity.coerceIn(0f, 1f)
        phase += delta * style.pulseSpeed
    }

    /** Starts the fade-out; the plugin expires when it reaches zero. */
    fun dispose() {
        disposed = true
    }

    override fun advance(amount: Float) {
        if (engine.isPaused || amount <= 0f) return
        if (!from.isAlive || !to.isAlive || !engine.isEntityInPlay(from) || !engine.isEntityInPlay(to)) disposed = true
        fade = if (disposed) {
            if (fadeOut <= 0f) 0f else (fade - amount / fadeOut).coerceAtLeast(0f)
        } else {
            if (fadeIn <= 0f) 1f else (fade + amount / fadeIn).coerceAtMost(1f)
        }
    }

    override fun isExpired(): Boolean = disposed && fade <= 0f

    override fun getRenderRadius(): Float = Float.MAX_VALUE

    override fun render(layer: CombatEngineLayers, viewport: ViewportAPI) {
        val alpha = fade * level * intensity
        if (layer != this.layer || alpha <= 0.002f) return
        val a = from.location
        val b = to.location
        val dx = b.x - a.x
        val dy = b.y - a.y
        val length = sqrt(dx * dx + dy * dy)
        if (length < 1f) return
        // The band's half width across the line, wider with more flow.
        val half = style.width * (0.5f + 0.5f * intensity) / 2f
        val nx = -dy / length * half
        val ny = dx / length * half
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT or GL11.GL_ENABLE_BIT)
        try {
            GL11.glDisable(GL11.GL_TEXTURE_2D)
            GL11.glEnable(GL11.GL_BLEND)
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE)
            GL11.glBegin(GL11.GL_QUAD_STRIP)
            val steps = (length / 16f).toInt().coerceIn(2, 256)
            for (i in 0..steps) {
                val t = i.toFloat() / steps
                // Pulses travel from the source toward the receiver; both ends taper off.
                val pulse = 0.5f + 0.5f * sin((t * length - phase) / style.pulseSpacing * 2f * Math.PI.toFloat())
                val taper = (t * (1f - t) * 4f).coerceIn(0f, 1f)
                val c = blend(style.fringe, style.core, pulse)
                val x = a.x + dx * t
                val y = a.y + dy * t
                GL11.glColor4f(c[0], c[1], c[2], alpha * taper * (0.35f + 0.65f * pulse))
                GL11.glVertex2f(x + nx, y + ny)
                GL11.glColor4f(c[0], c[1], c[2], 0f)
                GL11.glVertex2f(x - nx, y - ny)
            }
            GL11.glEnd()
        } finally {
            GL11.glPopAttrib()
        }
    }

    private fun blend(a: Color, b: Color, t: Float): FloatArray = floatArrayOf(
        (a.red + (b.red - a.red) * t) / 255f,
        (a.green + (b.green - a.green) * t) / 255f,
        (a.blue + (b.blue - a.blue) * t) / 255f,
    )

    companion object {
        /** The flux link network's look: cyan-white core over a violet fringe, pulses running at 420 su/s. */
        val FLUX_LINK = Style(
            core = Color(190, 245, 255),
            fringe = Color(120, 90, 255),
            width = 26f,
            pulseSpacing = 140f,
            pulseSpeed = 420f,
        )

        /** Draws a new link from [from] to [to] in the battle, fading in over [fadeIn] seconds. */
        fun attach(
            engine: CombatEngineAPI,
            from: ShipAPI,
            to: ShipAPI,
            style: Style,
            id: String,
            fadeIn: Float,
            fadeOut: Float,
        ): GravTimeflowLinkVfx {
            val link = GravTimeflowLinkVfx(engine, from, to, style, id, fadeIn, fadeOut)
            engine.addLayeredRenderingPlugin(link)
            return link
        }
    }
}
