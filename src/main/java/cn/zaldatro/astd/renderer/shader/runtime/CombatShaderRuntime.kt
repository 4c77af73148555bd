/*
 * The mod's combat shader runtime: one per combat engine, kept in the engine's customData. Its sink takes
 * one-shot (emit) and kept (upsert) shader effects; one layered rendering plugin per ShaderEffectLayer
 * holds that layer's live effects, ages them each unpaused frame, drops the expired ones, and draws the
 * rest with their GLSL programs, compiled once per program key.
 */
package cn.zaldatro.astd.renderer.shader.runtime

import cn.zaldatro.astd.api.AstdLog
import cn.zaldatro.astd.renderer.shader.base.ShaderBlendMode
import cn.zaldatro.astd.renderer.shader.base.ShaderEffectLayer
import cn.zaldatro.astd.renderer.shader.base.ShaderEffectSpec
import cn.zaldatro.astd.renderer.shader.base.ShaderGeometrySpec
import cn.zaldatro.astd.renderer.shader.base.ShaderHandle
import cn.zaldatro.astd.renderer.shader.base.ShaderProgramSpec
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformSet
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformValue

import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.combat.ViewportAPI

import kotlin.math.cos
import kotlin.math.sin

import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL13
import org.lwjgl.opengl.GL20
import org.lwjgl.util.vector.Vector2f

class CombatShaderRuntime private constructor(private val engine: CombatEngineAPI) {

    private val layers: Map<ShaderEffectLayer, LayerRenderer> =
        ShaderEffectLayer.entries.associateWith { LayerRenderer(engine, it) }

    /** Counts emitted effects, so each gets its own handle id. */
    private var emitted = 0

    val sink: ShaderSink = object : ShaderSink {
        override fun emit(spec: ShaderEffectSpec, anchor: Vector2f, facingOrAngle: Float, uniforms: ShaderUniformSet) {
            val handle = ShaderHandle(spec.layer, spec.key, "emit#${++emitted}")
            layers.getValue(spec.layer).effects[handle] =
                LiveShaderEffect(handle, spec, false, anchor, facingOrAngle, uniforms)
        }

        override fun upsert(
            effect: ShaderEffectSpec,
            id: String,
            worldPos: Vector2f,
            angleDeg: Float,
            uniforms: ShaderUniformSet,
        ): ShaderHandle {
            val handle = ShaderHandle(effect.layer, effect.key, id)
            val effects = layers.getValue(effect.layer).effects
            val live = effects[handle]
            if (live == null) {
                effects[handle] = LiveShaderEffect(handle, effect, true, worldPos, angleDeg, uniforms)
            } else {
                live.refresh(effect, worldPos, angleDeg, uniforms)
            }
            return handle
        }

        override fun remove(handle: ShaderHandle) {
            layers.getValue(handle.layer).effects.remove(handle)
        }
    }

    /** The live effects of a layer, in the order they came. */
    fun live(layer: ShaderEffectLayer): List<LiveShaderEffect> = layers.getValue(layer).effects.values.toList()

    /** Draws one layer's effects; the host advances and renders it as a layered rendering plugin. */
    private class LayerRenderer(
        private val engine: CombatEngineAPI,
        private val effectLayer: ShaderEffectLayer,
    ) : BaseCombatLayeredRenderingPlugin(effectLayer.engineLayer) {
        val effects = LinkedHashMap<ShaderHandle, LiveShaderEffect>()

        /** Each effect is culled by its own bounds, so the plugin itself is never culled. */
        override fun getRenderRadius(): Float = Float.MAX_VALUE

        /** Effects age only while the game runs; an expired one is dropped. */
        override fun advance(amount: Float) {
            if (engine.isPaused || amount <= 0f) return
            val iterator = effects.values.iterator()
            while (iterator.hasNext()) {
                val effect = iterator.next()
                effect.advance(amount)
                if (effect.expired) iterator.remove()
            }
        }

        override fun render(layer: CombatEngineLayers, viewport: ViewportAPI) {
            if (layer != effectLayer.engineLayer || effects.isEmpty()) return
            // World to clip space: the view's centre goes to 0 and its half-size to 1.
            val clipCenterX = viewport.llx + viewport.visibleWidth / 2f
            val clipCenterY = viewport.lly + viewport.visibleHeight / 2f
            val scaleX = 2f / viewport.visibleWidth
            val scaleY = 2f / viewport.visibleHeight
            GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT or GL11.GL_ENABLE_BIT or GL11.GL_TEXTURE_BIT)
            try {
                GL11.glEnable(GL11.GL_BLEND)
                for (effect in effects.values) {
                    if (!viewport.isNearViewport(effect.anchor, effect.spec.boundsSizePx)) continue
                    val program = programFor(effect.spec) ?: continue
                    // A texture that is not uploaded skips this effect (the cache warns once).
                    val texturePath = effect.spec.material.texture?.path
                    val textureId = if (texturePath == null) null else textures.textureIdFor(texturePath) ?: continue
                    GL20.glUseProgram(program)
                    when (effect.spec.material.blendMode) {
                        ShaderBlendMode.Additive -> GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE)
                    }
                    if (textureId != null) {
                        GL13.glActiveTexture(GL13.GL_TEXTURE0)
                        GL11.glEnable(GL11.GL_TEXTURE_2D)
                        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId)
                        // The flow textures scroll along u, so they are sampled with Repeat.
                        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT)
                        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT)
                        location(program, "u_texture")?.let { GL20.glUniform1i(it, 0) }
                    }
                    location(program, "u_clipCenter")?.let { GL20.glUniform2f(it, clipCenterX, clipCenterY) }
                    location(program, "u_clipTransform")?.let { GL20.glUniform4f(it, scaleX, scaleY, 0f, 0f) }
                    for ((name, value) in effect.programUniforms()) {
                        val at = location(program, name) ?: continue
                        when (value) {
                            is ShaderUniformValue.Vec2 -> GL20.glUniform2f(at, value.x, value.y)
                            is ShaderUniformValue.Vec4 -> GL20.glUniform4f(at, value.x, value.y, value.z, value.w)
                            is ShaderUniformValue.FloatValue -> GL20.glUniform1f(at, value.value)
                        }
                    }
                    drawQuad(effect)
                }
            } finally {
                GL20.glUseProgram(0)
                GL11.glPopAttrib()
            }
        }

        /** The world quad around the anchor, turned by the effect's angle, with uv 0..1 across it. */
        private fun drawQuad(effect: LiveShaderEffect) {
            val half = when (val geometry = effect.spec.geometry) {
                is ShaderGeometrySpec.WorldQuad -> geometry.sizePx
            }
            val rad = Math.toRadians(effect.angleDeg.toDouble())
            val cos = cos(rad).toFloat()
            val sin = sin(rad).toFloat()
            GL11.glBegin(GL11.GL_QUADS)
            for ((u, v) in QUAD_UV) {
                val lx = (u * 2f - 1f) * half
                val ly = (v * 2f - 1f) * half
                GL20.glVertexAttrib2f(ATTRIBUTE_UV, u, v)
                // Attribute 0 comes last: setting it emits the vertex.
                GL20.glVertexAttrib2f(
                    ATTRIBUTE_POSITION,
                    effect.anchor.x + lx * cos - ly * sin,
                    effect.anchor.y + lx * sin + ly * cos,
                )
            }
            GL11.glEnd()
        }
    }

    companion object {
        private const val ENGINE_KEY = "astd_combat_shader_runtime"
        private const val ATTRIBUTE_POSITION = 0
        private const val ATTRIBUTE_UV = 1
        private val QUAD_UV = listOf(0f to 0f, 1f to 0f, 1f to 1f, 0f to 1f)

        /** Textures are loaded at application load, so one cache serves every battle. */
        private val textures = ShaderTextureCache()

        /** GL program id by program key; 0 marks a program that failed and is not tried again. */
        private val programs = HashMap<String, Int>()
        private val uniformLocations = HashMap<Pair<Int, String>, Int>()

        /** The engine's runtime, made (with its layer plugins) on the first call. */
        fun ensure(engine: CombatEngineAPI): CombatShaderRuntime {
            (engine.customData[ENGINE_KEY] as? CombatShaderRuntime)?.let { return it }
            val runtime = CombatShaderRuntime(engine)
            runtime.layers.values.forEach { engine.addLayeredRenderingPlugin(it) }
            engine.customData[ENGINE_KEY] = runtime
            return runtime
        }

        private fun programFor(spec: ShaderEffectSpec): Int? {
            val id = programs.getOrPut(spec.program.programKey) {
                compile(spec.program, spec.debugLabel ?: spec.key.value)
            }
            return id.takeIf { it != 0 }
        }

        private fun location(program: Int, name: String): Int? =
            uniformLocations.getOrPut(program to name) { GL20.glGetUniformLocation(program, name) }.takeIf { it >= 0 }

        private fun compile(spec: ShaderProgramSpec, label: String): Int {
            val vertex = compileShader(GL20.GL_VERTEX_SHADER, spec.vertexShaderSource, spec.programKey, label)
            val fragment = compileShader(GL20.GL_FRAGMENT_SHADER, spec.fragmentShaderSource, spec.programKey, label)
            if (vertex == 0 || fragment == 0) {
                if (vertex != 0) GL20.glDeleteShader(vertex)
                if (fragment != 0) GL20.glDeleteShader(fragment)
                return 0
            }
            val program = GL20.glCreateProgram()
            GL20.glAttachShader(program, vertex)
            GL20.glAttachShader(program, fragment)
            GL20.glBindAttribLocation(program, ATTRIBUTE_POSITION, "a_position")
            GL20.glBindAttribLocation(program, ATTRIBUTE_UV, "a_uv")
            GL20.glLinkProgram(program)
            GL20.glDetachShader(program, vertex)
            GL20.glDetachShader(program, fragment)
            GL20.glDeleteShader(vertex)
            GL20.glDeleteShader(fragment)
            if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
                AstdLog.logger.warn(
                    "[ASTD] Shader 程序链接失败，跳过对应绘制（program=${spec.programKey} effect=$label）：" +
                        GL20.glGetProgramInfoLog(program, 4096)
                )
                GL20.glDeleteProgram(program)
                return 0
            }
            return program
        }

        private fun compileShader(type: Int, source: String, programKey: String, label: String): Int {
            val shader = GL20.glCreateShader(type)
            GL20.glShaderSource(shader, source)
            GL20.glCompileShader(shader)
            if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
                AstdLog.logger.warn(
                    "[ASTD] Shader 编译失败，跳过对应绘制（program=$programKey effect=$label）：" +
                        GL20.glGetShaderInfoLog(shader, 4096)
                )
                GL20.glDeleteShader(shader)
                return 0
            }
            return shader
        }
    }
}
