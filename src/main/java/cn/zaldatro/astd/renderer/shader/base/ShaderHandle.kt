package cn.zaldatro.astd.renderer.shader.base

/** Names one live effect in a sink, so its owner can remove it. */
data class ShaderHandle(
    val layer: ShaderEffectLayer,
    val key: ShaderEffectKey,
    val id: String,
)
