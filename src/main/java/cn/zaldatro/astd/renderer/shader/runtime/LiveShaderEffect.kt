package cn.zaldatro.astd.renderer.shader.runtime

import cn.zaldatro.astd.renderer.shader.base.ShaderEffectSpec
import cn.zaldatro.astd.renderer.shader.base.ShaderHandle
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformSet
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformValue
import org.lwjgl.util.vector.Vector2f

/**
 * One effect the runtime holds: where it is, its uniforms, and its clocks. [age] counts from its first
 * submission and is the shader's `u_time`; the time since its last submission decides when it goes.
 */
class LiveShaderEffect internal constructor(
    val handle: ShaderHandle,
    spec: ShaderEffectSpec,
    /** True for an upserted effect, which lives while refreshed; false for an emitted one. */
    val kept: Boolean,
    anchor: Vector2f,
    angleDeg: Float,
    uniforms: ShaderUniformSet,
) {
    var spec: ShaderEffectSpec = spec
        private set
    val anchor: Vector2f = Vector2f(anchor)
    var angleDeg: Float = angleDeg
        private set
    var uniforms: ShaderUniformSet = uniforms
        private set
    var age: Float = 0f
        private set
    private var sinceSubmit = 0f

    /** Gone once its window since the last submission has passed: the duration if emitted, the safety time if kept. */
    val expired: Boolean
        get() = sinceSubmit >= if (kept) spec.safetySeconds else spec.durationSeconds

    internal fun refresh(spec: ShaderEffectSpec, anchor: Vector2f, angleDeg: Float, uniforms: ShaderUniformSet) {
        this.spec = spec
        this.anchor.set(anchor)
        this.angleDeg = angleDeg
        this.uniforms = uniforms
        sinceSubmit = 0f
    }

    internal fun advance(amount: Float) {
        age += amount
        sinceSubmit += amount
    }

    /**
     * The uniforms the effect's program gets besides the view's: `u_time` (its age) and each schema
     * uniform `x` as `u_x`; a schema name with no value is left unset.
     */
    fun programUniforms(): Map<String, ShaderUniformValue> {
        val out = LinkedHashMap<String, ShaderUniformValue>()
        out["u_time"] = ShaderUniformValue.FloatValue(age)
        for (definition in spec.uniformSchema.definitions) {
            uniforms.values[definition.name]?.let { out["u_${definition.name}"] = it }
        }
        return out
    }

    override fun toString(): String =
        "${handle.key.value}[${handle.id}] at (${anchor.x.toInt()}, ${anchor.y.toInt()}) age=${"%.2f".format(age)}"
}
