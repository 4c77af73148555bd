/*
 * Draws a tinted aurora ring around one ship as a layered combat rendering plugin, handing this
 * object to an AuroraRenderer as its delegate so the renderer pulls radii, centre, colour and
 * thickness per angle from it. Callers obtain an instance only through spawn, which loads the
 * texture, sizes the ring and attaches it to the engine. After that, update pushes colours,
 * intensity and radii, and the engine drives advance and render each frame. The disposed flag is
 * the shared state: once set by dispose or by a failed spawn, advance and render do nothing.
 */
package cn.zaldatro.astd.renderer.effect.lens

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ViewportAPI
import com.fs.starfarer.api.graphics.SpriteAPI
import com.fs.starfarer.api.impl.campaign.terrain.AuroraRenderer
import com.fs.starfarer.api.impl.campaign.terrain.RangeBlockerUtil
import java.awt.Color
import java.util.EnumSet
import kotlin.math.sin
import org.lwjgl.util.vector.Vector2f

/**
 * Ship-mounted magnetic ("aurora") visual for the grav-EM interference field.
 *
 * Renders a closed ribbon ring around the ship whose colour blends between a
 * fringe and a core colour.
 *
 * The aurora draw is wrapped in `glPushAttrib(GL_COLOR_BUFFER_BIT |
 * GL_ENABLE_BIT)` / `glPopAttrib()` so blend and enable state changed during
 * the draw doesn't leak into later layers.
 *
 * Refreshed by [update] with the current colours and field blend; removed
 * via [dispose].
 */
class GravEmFieldMagneticVisual private constructor(
    private val engine: CombatEngineAPI,
    private val ship: ShipAPI,
) : BaseCombatLayeredRenderingPlugin(LAYER), AuroraRenderer.AuroraRendererDelegate {
    /**
     * The renderer keeps its own animation state, advanced in advance, and calls back into the
     * delegate methods below while drawing.
     */
    private val auroraRenderer = AuroraRenderer(this)
    private val texture: SpriteAPI = Global.getSettings()
        .getSprite(TEXTURE_CATEGORY, TEXTURE_ID)

    // Purple palette at MAGNETIC_ALPHA opacity. Per-angle colour is the
    // linear blend of fringe and core.
    private var coreColor: Color = Color(232, 205, 255, MAGNETIC_ALPHA)
    /**
     * Both colours carry alpha 110, so the alpha blend in getAuroraColorForAngle always yields
     * 110.
     */
    private var fringeColor: Color = Color(186, 120, 255, MAGNETIC_ALPHA)

    // Field intensity; scaled by viewport.alphaMult * 0.5f before being
    // passed to AuroraRenderer.render().
    private var fieldBlend: Float = 0f

    // Cached ring radii. Updated from ship.collisionRadius at spawn and on
    // every update() call.
    private var innerRadius: Float = 100f
    private var outerRadius: Float = 350f

    // Time accumulator for the "体积呼吸" gentle oscillation overlay (see
    // getAuroraThicknessMult below). Driven by advance(amount); shared across
    // all aurora points.
    private var elapsed: Float = 0f

    /**
     * Set by dispose, or by spawn when the engine refuses the plugin. Nothing clears it, so a
     * disposed visual cannot be revived.
     */
    private var disposed: Boolean = false

    /**
     * True also for a visual from a failed spawn, because no entity was ever attached.
     */
    val expired: Boolean
        get() = disposed || entity == null

    /**
     * Update the aurora's colour blend and cached ring radii.
     *
     * @param core colour of the bright core.
     * @param fringe colour at the edges.
     * @param fieldBlend interference intensity (0..1).
     */
    fun update(core: Color, fringe: Color, fieldBlend: Float) {
        // withAlpha drops the caller's alpha, so only the RGB channels of core and fringe matter.
        this.coreColor = withAlpha(core)
        this.fringeColor = withAlpha(fringe)
        // Not clamped here. render multiplies it straight into the draw alpha, so a value above 1
        // brightens the ring further.
        this.fieldBlend = fieldBlend
        // Re-cache ship radius every update so the ring follows radius changes.
        val r = ship.collisionRadius
        // For example, a collision radius of 50 gives an inner radius of 37.5 and an outer radius
        // of 375.
        innerRadius = r * INNER_RADIUS_MULT
        outerRadius = r * OUTER_RADIUS_MULT
        // Safe-call because a failed spawn leaves no entity; colours and radii are still stored.
        entity?.location?.set(ship.location)
    }

    /** Remove this layer from the engine. Idempotent. */
    fun dispose() {
        if (disposed) return
        disposed = true
        // Only an attached entity is removed. A visual from a failed spawn just flips the flag.
        entity?.let { engine.removeEntity(it) }
    }

    override fun getActiveLayers(): EnumSet<CombatEngineLayers> = EnumSet.of(LAYER)

    /**
     * With an outer radius of 375 this gives 587.5, so culling keeps the ring drawn until it is
     * well off screen.
     */
    override fun getRenderRadius(): Float = outerRadius * 1.3f + 100f

    override fun advance(amount: Float) {
        // Once disposed, elapsed and the renderer's animation both freeze.
        if (disposed) return
        elapsed += amount
        auroraRenderer.advance(amount)
        // Keep the entity glued to the ship's centre while the ship lives.
        val ent = entity
        // For a dead ship or hulk the entity stays at its last position, while getAuroraCenterLoc
        // keeps reading ship.location.
        if (ship.isAlive && !ship.isHulk && ent != null) {
            ent.location?.set(ship.location)
        }
    }

    override fun render(layer: CombatEngineLayers, viewport: ViewportAPI) {
        if (disposed || layer !== LAYER) return
        // For example, fieldBlend 0.8 with alphaMult 1 gives 0.4.
        val alpha = fieldBlend * viewport.alphaMult * 0.5f
        // Returning here also skips the GL attribute push, so a zero-intensity field costs no
        // state changes.
        if (alpha <= 0f) return

        // Save colour-buffer and enable state around the aurora draw.
        org.lwjgl.opengl.GL11.glPushAttrib(
            org.lwjgl.opengl.GL11.GL_COLOR_BUFFER_BIT or org.lwjgl.opengl.GL11.GL_ENABLE_BIT
        )
        // finally pops the attribute stack even if the draw throws, keeping push and pop balanced.
        try {
            auroraRenderer.render(alpha)
        } finally {
            org.lwjgl.opengl.GL11.glPopAttrib()
        }
    }

    // ── AuroraRendererDelegate impl ───────────────────────────────────────

    override fun getAuroraInnerRadius(): Float = innerRadius
    override fun getAuroraOuterRadius(): Float = outerRadius
    /**
     * Returns a fresh copy so the renderer cannot move the ship by mutating the vector it
     * receives.
     */
    override fun getAuroraCenterLoc(): Vector2f = Vector2f(ship.location)

    override fun getAuroraColorForAngle(angle: Float): Color {
        // Fringe → core blend following sin(2θ), so the colour cycles twice
        // around the ring.
        val theta = 2f * angle
        val sin = sin(Math.toRadians(theta.toDouble())).toFloat()
        // At angle 45, theta is 90, sin is 1 and t is 1, giving pure core. At angle 135, theta is
        // 270 and t is 0, giving pure fringe. Core peaks at 45 and 225.
        val t = (sin + 1f) * 0.5f // 0..1

        return Color(
            (fringeColor.red + (coreColor.red - fringeColor.red) * t).toInt(),
            (fringeColor.green + (coreColor.green - fringeColor.green) * t).toInt(),
            (fringeColor.blue + (coreColor.blue - fringeColor.blue) * t).toInt(),
            (fringeColor.alpha + (coreColor.alpha - fringeColor.alpha) * t).toInt(),
        )
    }

    /**
     * Brightness is uniform around the ring; variation comes only from colour and thickness.
     */
    override fun getAuroraAlphaMultForAngle(angle: Float): Float = 1f

    override fun getAuroraShortenMult(angle: Float): Float = PULSE_SHORTEN_MULT
    override fun getAuroraInnerOffsetMult(angle: Float): Float = 1f

    // "体积呼吸" — gentle thickness oscillation around the ring.
    // Slow period (~4.8 s) + small amplitude (±20%); phase follows the
    // doubled angle.
    override fun getAuroraThicknessMult(angle: Float): Float {
        // At elapsed 0 and angle 45 the phase is π/2, so the thickness multiplier is 1.2. Because
        // the phase adds 2×angle, the bulges sit at different angles and travel around the ring as
        // time passes.
        val phase = elapsed * THICKNESS_BREATHE_SPEED + Math.toRadians((2f * angle).toDouble())
        return 1f + THICKNESS_BREATHE_AMPLITUDE * sin(phase).toFloat()
    }

    override fun getAuroraThicknessFlat(angle: Float): Float = 0f
    override fun getAuroraTexPerSegmentMult(): Float = 1f
    override fun getAuroraBandWidthInTexture(): Float = BAND_WIDTH_IN_TEXTURE
    override fun getAuroraTexture(): SpriteAPI = texture
    override fun getAuroraBlocker(): RangeBlockerUtil? = null

    companion object {
        private val log = Global.getLogger(GravEmFieldMagneticVisual::class.java)
        /**
         * The same layer is passed to the base constructor, returned by getActiveLayers and
         * checked in render, so all three stay in agreement.
         */
        private val LAYER = CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER

        private const val TEXTURE_CATEGORY = "terrain"
        private const val TEXTURE_ID = "aurora"
        /**
         * Loaded in spawn before the constructor runs, because the texture field fetches the
         * sprite during construction.
         */
        private const val TEXTURE_PATH = "graphics/planets/aurorae.png"

        // Opacity applied to every palette colour.
        private const val MAGNETIC_ALPHA = 110

        // Radial band mounts from `INNER_RADIUS_MULT × r` to `OUTER_RADIUS_MULT × r`
        // around ship-center.
        private const val INNER_RADIUS_MULT = 0.75f
        private const val OUTER_RADIUS_MULT = 7.5f

        // World units covered by one pass over the texture's x axis.
        private const val BAND_WIDTH_IN_TEXTURE = 256f

        // Shorten multiplier handed to AuroraRenderer for every angle.
        private const val PULSE_SHORTEN_MULT = 0.3f

        // "体积呼吸" oscillation envelope: thickness ×[0.8, 1.2], modulated
        // at one full cycle every ~4.8 s.
        private const val THICKNESS_BREATHE_AMPLITUDE = 0.2f
        private const val THICKNESS_BREATHE_SPEED = 1.3f

        /**
         * Create + attach a layered rendering plugin at the ship. Colours and
         * field blend arrive via [update].
         */
        fun spawn(engine: CombatEngineAPI, ship: ShipAPI): GravEmFieldMagneticVisual {
            // Load the aurora texture up-front.
            Global.getSettings().loadTexture(TEXTURE_PATH)

            val visual = GravEmFieldMagneticVisual(engine, ship)
            // Radii are set before the plugin is added, so getRenderRadius is correct from the
            // first frame.
            visual.innerRadius = ship.collisionRadius * INNER_RADIUS_MULT
            visual.outerRadius = ship.collisionRadius * OUTER_RADIUS_MULT

            // add 返回 null → 上报一行 + 把 disposed=true，返回一个已失效的 plugin。
            val ent = engine.addLayeredRenderingPlugin(visual)
            // The caller still receives a visual. Its expired flag is true, and update and dispose
            // stay harmless on it.
            if (ent == null) {
                log.error("引力电子干扰力场磁场 addLayeredRenderingPlugin 返回 null（ship=${ship.id}），本次磁场视觉缺失")
                visual.disposed = true
                return visual
            }
            // Places the entity on the ship at once instead of waiting for the first advance.
            ent.location.set(ship.location)
            return visual
        }

        // Replace the caller's alpha with MAGNETIC_ALPHA.
        private fun withAlpha(c: Color): Color =
            Color(c.red, c.green, c.blue, MAGNETIC_ALPHA)
    }
}
