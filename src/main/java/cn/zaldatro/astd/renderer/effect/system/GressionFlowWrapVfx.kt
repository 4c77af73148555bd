/*
 * Draws a two-layer additive trail that starts ahead of a ship and fans out behind it while the
 * ship system runs, then fades it out once the system stops. ensure registers one per-ship combat
 * plugin, WrapTracker, and stores it in the engine's custom data so a second call for the same
 * ship does nothing. Each frame the tracker turns the system state into an alpha and an extension,
 * advances a shared scroll phase, and has both WrapLayer instances upsert their uniforms into the
 * combat shader sink. When the ship dies, leaves play, or the fade reaches zero, the tracker
 * removes both handles, its custom-data entry and itself.
 */
package cn.zaldatro.astd.renderer.effect.system

import cn.zaldatro.astd.api.AstdLog
import cn.zaldatro.astd.renderer.shader.base.ShaderBlendMode
import cn.zaldatro.astd.renderer.shader.base.ShaderEffectKey
import cn.zaldatro.astd.renderer.shader.base.ShaderEffectLayer
import cn.zaldatro.astd.renderer.shader.base.ShaderEffectSpec
import cn.zaldatro.astd.renderer.shader.base.ShaderGeometrySpec
import cn.zaldatro.astd.renderer.shader.base.ShaderHandle
import cn.zaldatro.astd.renderer.shader.base.ShaderMaterialSpec
import cn.zaldatro.astd.renderer.shader.base.ShaderProgramSpec
import cn.zaldatro.astd.renderer.shader.base.ShaderTextureSpec
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformDefinition
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformSchema
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformSet
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformType
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformValue
import cn.zaldatro.astd.renderer.shader.domain.ShipSystemShaderEffect
import cn.zaldatro.astd.renderer.shader.runtime.CombatShaderRuntime
import cn.zaldatro.astd.renderer.shader.runtime.ShaderSink

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ShipSystemAPI
import com.fs.starfarer.api.input.InputEventAPI

import org.lwjgl.util.vector.Vector2f

import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/** Core flow and outer mist layers, drawn as a sheet trailing back from just ahead of the ship while its system runs. */
object GressionFlowWrapVfx {

    const val FLOW_TEXTURE: String = "graphics/fx/astd_gression_flow.png"

    const val MIST_TEXTURE: String = "graphics/fx/astd_gression_mist.png"

    /**
     * Joined with the ship id to form the custom-data key, so each ship gets at most one tracker.
     */
    private const val TRACKER_KEY: String = "astd_gression_flow_wrap"

    /**
     * Seconds for a full fade from alpha 1 to 0 after the system turns off.
     */
    private const val FADE_OUT: Float = 0.24f

    /**
     * Shared by both layers: three vector uniforms plus eight floats, and every name here matches
     * a u_-prefixed uniform in the fragment shader.
     */
    private val SCHEMA = ShaderUniformSchema(
        listOf(
            ShaderUniformDefinition("tip", ShaderUniformType.Vec2),
            ShaderUniformDefinition("forward", ShaderUniformType.Vec2),
            ShaderUniformDefinition("color", ShaderUniformType.Vec4),
        ) + listOf(
            "length",
            "width",
            "repeat",
            "flow",
            "alphaMult",
            "edgeSoft",
            "tipFade",
            "tailFade",
        ).map { ShaderUniformDefinition(it, ShaderUniformType.Float) }
    )

    /**
     * Builds a sheet in the ship's frame: behind is the distance back from the tip and across is
     * the sideways offset. t = sqrt(behind/length), so the half width grows like a square root and
     * the outline is rounded near the tip. For example, at a quarter of the length t is 0.5 and
     * the half width is a quarter of u_width. u scrolls along the sheet by u_flow, and edge, head
     * and tail soften the sides, tip and end. Pixels in front of the tip, past the length or
     * outside the quad's UV range get zero alpha.
     */
    const val FRAGMENT_SHADER_SOURCE: String = """
        varying vec2 v_pos;
        varying vec2 v_uv;
        uniform sampler2D u_texture;
        uniform vec2 u_tip;
        uniform vec2 u_forward;
        uniform float u_length;
        uniform float u_width;
        uniform float u_repeat;
        uniform float u_flow;
        uniform float u_alphaMult;
        uniform float u_edgeSoft;
        uniform float u_tipFade;
        uniform float u_tailFade;
        uniform vec4 u_color;

        void main() {
            vec2 relative = v_pos - u_tip;
            float behind = -dot(relative, u_forward);
            float across = dot(relative, vec2(-u_forward.y, u_forward.x));
            float t = sqrt(clamp(behind / u_length, 0.0, 1.0));
            float halfWidth = max(0.5 * u_width * t, 0.5);
            float side = abs(across) / halfWidth;
            float v = 0.5 + across / (2.0 * halfWidth);
            float u = t * u_repeat - u_flow;
            float edge = 1.0 - smoothstep(1.0 - u_edgeSoft, 1.0, side);
            float head = smoothstep(0.0, u_tipFade, t);
            float tail = 1.0 - smoothstep(1.0 - u_tailFade, 1.0, t);
            float mask = edge * head * tail * step(0.0, behind) * step(behind, u_length);
            float stream = texture2D(u_texture, vec2(u, clamp(v, 0.0, 1.0))).a * mask;
            float quadEdge = step(0.0, v_uv.x) * step(v_uv.x, 1.0) * step(0.0, v_uv.y) * step(v_uv.y, 1.0);
            float alpha = clamp(stream * u_alphaMult * u_color.a, 0.0, 1.0) * quadEdge;
            gl_FragColor = vec4(u_color.rgb, alpha);
        }
    """

    @Suppress("TooGenericExceptionCaught")
    fun preloadTextures() {
        for (path in listOf(FLOW_TEXTURE, MIST_TEXTURE)) {
            try {
                Global.getSettings().loadTexture(path)
            } catch (exception: Exception) {
                AstdLog.logger.warn("[ASTD] 贯虹突进流纹预加载失败（path=$path）", exception)
            }
        }
    }

    fun ensure(engine: CombatEngineAPI, ship: ShipAPI) {
        val key = "$TRACKER_KEY.${ship.id}"
        // Repeat calls while a tracker is alive return here, which keeps one plugin per ship.
        if (engine.customData[key] is WrapTracker) return
        val tracker = WrapTracker(engine, ship, key)
        engine.customData[key] = tracker
        engine.addPlugin(tracker)
    }

    /**
     * Owns the per-ship state between frames and decides when the effect ends; the layers only
     * turn that state into uniforms.
     */
    private class WrapTracker(
        private val engine: CombatEngineAPI,
        private val ship: ShipAPI,
        private val key: String,
    ) : BaseEveryFrameCombatPlugin() {
        private val sink = CombatShaderRuntime.ensure(engine).sink
        private val flow = WrapLayer(false, ship.collisionRadius)
        private val mist = WrapLayer(true, ship.collisionRadius)
        private var flowHandle: ShaderHandle? = null
        private var mistHandle: ShaderHandle? = null
        /**
         * Overall opacity, 0..1, passed to the layers as intensity.
         */
        private var alpha = 0f
        /**
         * Last alpha seen while the system was running; it is not updated during fade-out, so the
         * sheet keeps its length as it fades.
         */
        private var extension = 0f
        /**
         * Seconds of scroll time, shared by both layers so their textures move in step.
         */
        private var phase = 0f

        override fun advance(amount: Float, events: List<InputEventAPI>?) {
            // While paused, nothing advances and the submitted effects stay as they are.
            if (engine.isPaused) return
            if (ship.isHulk || !engine.isEntityInPlay(ship)) {
                remove()
                return
            }

            val system = ship.system
            val active = system?.state == ShipSystemAPI.SystemState.IN ||
                system?.state == ShipSystemAPI.SystemState.ACTIVE
            if (active) {
                // While the system is ACTIVE, alpha is pinned at 1; during IN it follows the
                // system's effect level, clamped to 0..1.
                alpha = if (system!!.state == ShipSystemAPI.SystemState.ACTIVE) {
                    1f
                } else {
                    system.effectLevel.coerceIn(0f, 1f)
                }
                extension = alpha
            } else {
                // Linear fade: alpha drops by amount/0.24 per frame, so a full fade takes 0.24 s
                // (about 15 frames at 60 fps).
                alpha = max(0f, alpha - amount / FADE_OUT)
                if (alpha == 0f) {
                    remove()
                    return
                }
            }

            // Wrapping at 16 keeps the value small. At 16 the flow offsets are 16*1.25 = 20 and
            // 16*0.5 = 8, both whole numbers, so the wrap shifts u by whole texture periods.
            phase = (phase + amount) % 16f
            flow.phase = phase
            mist.phase = phase
            // The returned handles are kept only so remove can take these effects out of the sink.
            flowHandle = flow.submit(engine, sink, ship, extension, alpha)
            mistHandle = mist.submit(engine, sink, ship, extension, alpha)
        }

        /**
         * Takes out both shader effects, clears the custom-data key so ensure can make a new
         * tracker later, and unregisters this plugin.
         */
        private fun remove() {
            flowHandle?.let(sink::remove)
            mistHandle?.let(sink::remove)
            engine.customData.remove(key)
            engine.removePlugin(this)
        }
    }

    /**
     * One layer of the trail. With outer true it is the mist layer: bluer, wider, shorter, slower
     * and drawn below particles. With outer false it is the core layer: paler and drawn above
     * ships.
     */
    private class WrapLayer(
        private val outer: Boolean,
        private val radius: Float,
    ) : ShipSystemShaderEffect {
        var phase = 0f

        /**
         * Both layers share the program key and shaders and differ only in effect key, texture and
         * layer. The vertex shader passes the world position through as v_pos so the fragment math
         * works in world units.
         */
        override val effectSpec = ShaderEffectSpec(
            key = ShaderEffectKey(if (outer) "gression_flow_mist" else "gression_flow_core"),
            program = ShaderProgramSpec(
                programKey = "gression_flow_wrap",
                vertexShaderSource = """
        attribute vec2 a_position;
        attribute vec2 a_uv;
        uniform vec2 u_clipCenter;
        uniform vec4 u_clipTransform;
        varying vec2 v_pos;
        varying vec2 v_uv;

        void main() {
          v_pos = a_position;
          v_uv = a_uv;
          vec2 clip = (a_position - u_clipCenter) * u_clipTransform.xy + u_clipTransform.zw;
          gl_Position = vec4(clip, 0.0, 1.0);
        }
    """,
                fragmentShaderSource = FRAGMENT_SHADER_SOURCE,
            ),
            geometry = ShaderGeometrySpec.WorldQuad(sizePx = radius * 2f),
            material = ShaderMaterialSpec(
                blendMode = ShaderBlendMode.Additive,
                texture = ShaderTextureSpec(if (outer) MIST_TEXTURE else FLOW_TEXTURE),
            ),
            uniformSchema = SCHEMA,
            layer = if (outer) ShaderEffectLayer.BelowParticles else ShaderEffectLayer.AboveShips,
            1f,
            0.5f,
            boundsSizePx = radius * 2f,
        )

        /**
         * effectLevel receives the tracker's extension and intensity receives its alpha; the sheet
         * geometry is rebuilt from the ship's current facing and location every call.
         */
        override fun submit(
            engine: CombatEngineAPI,
            sink: ShaderSink,
            ship: ShipAPI,
            effectLevel: Float,
            intensity: Float,
        ): ShaderHandle {
            val angle = Math.toRadians(ship.facing.toDouble())
            val forwardX = cos(angle).toFloat()
            val forwardY = sin(angle).toFloat()
            // The sheet starts slightly ahead of the ship and trails back along its facing.
            val tipX = ship.location.x + forwardX * radius * 1.07f
            val tipY = ship.location.y + forwardY * radius * 1.07f
            // Maps level 0..1 to a scale of 0.72..1. With radius 100 at full level, the core is
            // 255 long and 199 wide; at level 0.5 the scale is 0.86, giving a length of 219.3.
            val extension = 0.72f + 0.28f * effectLevel
            val values = mapOf(
                "tip" to ShaderUniformValue.Vec2(tipX, tipY),
                "forward" to ShaderUniformValue.Vec2(forwardX, forwardY),
                "length" to ShaderUniformValue.FloatValue(
                    radius * (if (outer) 2.06f else 2.55f) * extension,
                ),
                "width" to ShaderUniformValue.FloatValue(
                    radius * (if (outer) 2.41f else 1.99f) * extension,
                ),
                "repeat" to ShaderUniformValue.FloatValue(if (outer) 1f else 2f),
                "flow" to ShaderUniformValue.FloatValue(phase * if (outer) 0.5f else 1.25f),
                "alphaMult" to ShaderUniformValue.FloatValue(
                    intensity * if (outer) 0.9f else 1.15f,
                ),
                "edgeSoft" to ShaderUniformValue.FloatValue(0.12f),
                "tipFade" to ShaderUniformValue.FloatValue(0.055f),
                "tailFade" to ShaderUniformValue.FloatValue(if (outer) 0.38f else 0.32f),
                "color" to if (outer) {
                    ShaderUniformValue.Vec4(0.55f, 0.80f, 1f, 1f)
                } else {
                    ShaderUniformValue.Vec4(0.88f, 0.95f, 1f, 1f)
                },
            )
            // Both layers use the ship id; they are told apart by their different effect keys in
            // effectSpec.
            return sink.upsert(
                effect = effectSpec,
                id = ship.id,
                worldPos = Vector2f(ship.location),
                angleDeg = ship.facing,
                uniforms = ShaderUniformSet(SCHEMA, values),
            )
        }
    }
}
