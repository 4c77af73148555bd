package cn.zaldatro.astd.renderer.shader.base

/** The blend and the texture (bound to `u_texture`, if any) of an effect. */
data class ShaderMaterialSpec(
    val blendMode: ShaderBlendMode,
    val texture: ShaderTextureSpec? = null,
)
