package cn.zaldatro.astd.renderer.shader.base

/** How an effect's colour meets what is already drawn. */
enum class ShaderBlendMode {
    /** Adds the effect's colour (weighted by its alpha) to the scene. */
    Additive,
}
