/*
 * Plays a one-shot impact at a point: a shader-drawn cone of blue shock wave plus a fan of pooled
 * flare sparks thrown along the same cone. spawn checks the range and half-angle and normalizes
 * the facing. It then builds a shader effect spec whose fragment program reads the four uniforms
 * declared in SCHEMA, and emits it once through the combat shader runtime, anchored at the origin.
 * Last it calls spawnSparks with the same facing. The shader gets the half-angle in radians, while
 * the sparks work in degrees; sparks carry their own random lifetimes, independent of DURATION.
 */
package cn.zaldatro.astd.renderer.effect.system

import cn.zaldatro.astd.api.AstdLog
import cn.zaldatro.astd.renderer.boxutil.BoxUtilCombatVfx
import cn.zaldatro.astd.renderer.boxutil.pool.FlareParticlePool
import cn.zaldatro.astd.renderer.shader.base.ShaderBlendMode
import cn.zaldatro.astd.renderer.shader.base.ShaderEffectKey
import cn.zaldatro.astd.renderer.shader.base.ShaderEffectLayer
import cn.zaldatro.astd.renderer.shader.base.ShaderEffectSpec
import cn.zaldatro.astd.renderer.shader.base.ShaderGeometrySpec
import cn.zaldatro.astd.renderer.shader.base.ShaderMaterialSpec
import cn.zaldatro.astd.renderer.shader.base.ShaderProgramSpec
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformDefinition
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformSchema
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformSet
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformType
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformValue
import cn.zaldatro.astd.renderer.shader.runtime.CombatShaderRuntime

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers

import java.awt.Color

import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

import org.lazywizard.lazylib.MathUtils
import org.lwjgl.util.vector.Vector2f

/**
 * Gression 冲击点的极短蓝色冲击波与火花。
 */
object GressionImpactVfx {
    /**
     * Lifetime of the shader effect in seconds, also passed as its safety time; the fragment
     * shader's envelope fades to zero at the same age of 0.78.
     */
    private const val DURATION = 0.78f

    /**
     * Key under which FlareParticlePool.obtain hands back one spark pool shared by every impact.
     */
    private const val SPARK_POOL = "astd_gression_impact_sparks"

    /**
     * CORE and FRINGE are the start and end colours given to every spark.
     */
    private val CORE = Color(225, 242, 255, 235)

    private val FRINGE = Color(105, 185, 255, 150)

    /**
     * Uniform layout shared by the spec and by the value set built in spawn, so the names here
     * must match the map keys there; the fragment shader declares them as u_origin, u_forward,
     * u_range and u_halfAngle.
     */
    private val SCHEMA =
        ShaderUniformSchema(
            listOf(
                ShaderUniformDefinition(
                    "origin",
                    ShaderUniformType.Vec2,
                ),
                ShaderUniformDefinition(
                    "forward",
                    ShaderUniformType.Vec2,
                ),
                ShaderUniformDefinition(
                    "range",
                    ShaderUniformType.Float,
                ),
                ShaderUniformDefinition(
                    "halfAngle",
                    ShaderUniformType.Float,
                ),
            ),
        )

    /**
     * Per pixel, masks to a cone: full strength within 76% of the half-angle, fading to zero at
     * the half-angle, and zero behind the origin. The front grows as range*(1-exp(-6t)), e.g. 78%
     * of range at t=0.25s. It draws a sharp ridge, a fringe five times wider, an inner echo 4.5%
     * of range behind it and a faint wake trailing inside. The envelope ramps in over 0.025s and
     * fades out between 0.28s and 0.78s. Pixels outside the unit uv square are zeroed.
     */
    const val FRAGMENT_SHADER_SOURCE =
    """
        varying vec2 v_pos;
        varying vec2 v_uv;
        uniform vec2 u_origin;
        uniform vec2 u_forward;
        uniform float u_range;
        uniform float u_halfAngle;
        uniform float u_time;

        void main() {
            vec2 relative = v_pos - u_origin;
            float along = dot(relative, u_forward);
            float across = dot(relative, vec2(-u_forward.y, u_forward.x));
            float radius = length(relative);
            float theta = atan(abs(across), max(along, 0.001));
            float angular = 1.0 - smoothstep(u_halfAngle * 0.76, u_halfAngle, theta);
            angular *= step(0.0, along);
            float age = max(u_time, 0.0);
            float front = u_range * (1.0 - exp(-6.0 * age));
            float thickness = u_range * (0.006 + 0.012 * age);
            float distance = radius - front;
            float ridgeDistance = distance / max(thickness, 0.5);
            float fringeDistance = distance / max(thickness * 5.0, 1.0);
            float ridge = exp(-ridgeDistance * ridgeDistance);
            float fringe = exp(-fringeDistance * fringeDistance);
            float innerDistance = (radius - front + u_range * 0.045) / max(thickness * 0.55, 0.5);
            float echo = exp(-innerDistance * innerDistance);
            float wake = exp(-abs(distance + u_range * 0.055) / (u_range * 0.09));
            wake *= 1.0 - smoothstep(-thickness, thickness * 2.0, distance);
            float envelope = smoothstep(0.0, 0.025, age) * (1.0 - smoothstep(0.28, 0.78, age));
            vec3 color = vec3(0.80, 0.93, 1.0) * (ridge * 1.5 + echo * 0.25);
            color += vec3(0.20, 0.53, 1.0) * (fringe * 0.6 + wake * 0.16);
            float quad = step(0.0, v_uv.x) * step(v_uv.x, 1.0) * step(0.0, v_uv.y) * step(v_uv.y, 1.0);
            gl_FragColor = vec4(color * angular * envelope * quad, 1.0);
        }
    """

    /**
     * Throws a fan of sparks outward from just ahead of the origin, all within facing ± 94% of
     * halfAngle (degrees).
     */
    private fun spawnSparks(
        engine: CombatEngineAPI,
        origin: Vector2f,
        facing: Float,
        range: Float,
        halfAngle: Float,
    ) {
        // obtain may return null, in which case the impact gets no sparks at all.
        val pool =
            FlareParticlePool.obtain(
                engine = engine,
                key = SPARK_POOL,
                layer = CombatEngineLayers.ABOVE_SHIPS_LAYER,
                smooth = false,
                sizeX = 60f,
                sizeY = 8f,
                capacity = 2048,
                maxDuration = 0.9f,
                glowPower = 0.35f,
            ) ?: return
        // The count grows with cone width but is clamped to 70..100: a halfAngle of 45 gives
        // 60+18=78, while anything under 25 degrees gives 70.
        val count = (60f + halfAngle * 0.4f).roundToInt().coerceIn(70, 100)
        repeat(count) { index ->
            val fraction = (index + MathUtils.getRandomNumberInRange(0.1f, 0.9f)) / count
            // Maps fraction 0..1 to -0.94..+0.94 of halfAngle, keeping sparks just inside the cone
            // edge.
            val angularOffset = (fraction * 2f - 1f) * halfAngle * 0.94f
            val direction = BoxUtilCombatVfx.normalizeFacingDeg(facing + angularOffset)
            val radians = Math.toRadians(direction.toDouble())
            val dx = cos(radians).toFloat()
            val dy = sin(radians).toFloat()
            // Start offset and speed both scale with range, so a larger impact throws its sparks
            // farther out and faster.
            val startOffset = range * MathUtils.getRandomNumberInRange(0.025f, 0.18f)
            val speed = range * MathUtils.getRandomNumberInRange(1.05f, 2.05f)
            val radius = MathUtils.getRandomNumberInRange(0.55f, 1.5f)
            pool.spawn(
                location =
                    Vector2f(
                        origin.x + dx * startOffset,
                        origin.y + dy * startOffset,
                    ),
                facingDeg = direction,
                velocity = Vector2f(dx * speed, dy * speed),
                sizeX = radius,
                sizeY = radius,
                core = CORE,
                fringe = FRINGE,
                fadeIn = MathUtils.getRandomNumberInRange(0.008f, 0.035f),
                full = MathUtils.getRandomNumberInRange(0.035f, 0.11f),
                fadeOut = MathUtils.getRandomNumberInRange(0.25f, 0.48f),
            )
        }
    }

    /**
     * Public entry point. facingDeg may be any angle, since it is normalized. range must be finite
     * and positive, and halfAngleDeg must be in (0, 90]; otherwise the call only logs a warning
     * and draws nothing.
     */
    fun spawn(
        engine: CombatEngineAPI,
        origin: Vector2f,
        facingDeg: Float,
        range: Float,
        halfAngleDeg: Float,
    ) {
        if (!range.isFinite() || range <= 0f || !halfAngleDeg.isFinite() || halfAngleDeg <= 0f || halfAngleDeg > 90f) {
            AstdLog.logger.warn("[ASTD] 贯虹冲击参数无效（range=$range halfAngleDeg=$halfAngleDeg）")
            return
        }
        // Normalized once so the shader's forward vector, the emit angle and the spark directions
        // all share one facing.
        val facing = BoxUtilCombatVfx.normalizeFacingDeg(facingDeg)
        val radians = Math.toRadians(facing.toDouble())
        // The world quad and bounding radius are 1.12 × range so the outer fringe still fits. At
        // 0.78s the front is about 0.99 × range and the fringe scale is about 0.077 × range, which
        // stays inside 1.12.
        val spec =
            ShaderEffectSpec(
                key = ShaderEffectKey("gression_impact_wave"),
                program =
                    ShaderProgramSpec(
                        programKey = "gression_impact_wave",
                        vertexShaderSource =
    """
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
                geometry = ShaderGeometrySpec.WorldQuad(range * 1.12f),
                material = ShaderMaterialSpec(ShaderBlendMode.Additive),
                uniformSchema = SCHEMA,
                layer = ShaderEffectLayer.AboveShips,
                durationSeconds = DURATION,
                safetySeconds = DURATION,
                boundsSizePx = range * 1.12f,
                null,
            )
        // forward is the unit vector of facing, and halfAngle is converted to radians to match the
        // shader's atan angle; the origin passed as anchor is copied into a new vector.
        CombatShaderRuntime.ensure(engine).sink.emit(
            spec = spec,
            anchor = Vector2f(origin),
            facingOrAngle = facing,
            uniforms =
                ShaderUniformSet(
                    SCHEMA,
                    mapOf(
                        "origin" to ShaderUniformValue.Vec2(origin.x, origin.y),
                        "forward" to
                            ShaderUniformValue.Vec2(
                                cos(radians).toFloat(),
                                sin(radians).toFloat(),
                            ),
                        "range" to ShaderUniformValue.FloatValue(range),
                        "halfAngle" to
                            ShaderUniformValue.FloatValue(
                                Math.toRadians(halfAngleDeg.toDouble()).toFloat(),
                            ),
                    ),
                ),
        )
        // Sparks use the same normalized facing but keep halfAngle in degrees.
        spawnSparks(engine, origin, facing, range, halfAngleDeg)
    }
}
