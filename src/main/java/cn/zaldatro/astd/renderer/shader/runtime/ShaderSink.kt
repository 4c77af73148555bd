package cn.zaldatro.astd.renderer.shader.runtime

import cn.zaldatro.astd.renderer.shader.base.ShaderEffectSpec
import cn.zaldatro.astd.renderer.shader.base.ShaderHandle
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformSet
import org.lwjgl.util.vector.Vector2f

/** Where callers hand shader effects to the combat shader runtime. */
interface ShaderSink {
    /** A one-shot effect at [anchor], turned by [facingOrAngle] degrees; it lives the spec's duration. */
    fun emit(spec: ShaderEffectSpec, anchor: Vector2f, facingOrAngle: Float, uniforms: ShaderUniformSet)

    /**
     * Adds the kept effect [id] of [effect]'s key, or refreshes it with this frame's place, angle and
     * uniforms; it stays while refreshed (see [ShaderEffectSpec.safetySeconds]) or until removed.
     */
    fun upsert(
        effect: ShaderEffectSpec,
        id: String,
        worldPos: Vector2f,
        angleDeg: Float,
        uniforms: ShaderUniformSet,
    ): ShaderHandle

    /** Takes the effect out; an unknown or gone handle does nothing. */
    fun remove(handle: ShaderHandle)
}
