package cn.zaldatro.astd.renderer.shader.base

/** A texture by its sprite path (loaded at application load). */
data class ShaderTextureSpec(val path: String)
