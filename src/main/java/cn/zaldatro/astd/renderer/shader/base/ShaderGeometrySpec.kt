package cn.zaldatro.astd.renderer.shader.base

/** The shape an effect is drawn on. */
sealed class ShaderGeometrySpec {
    /** A square in world units around the anchor, [sizePx] from the anchor to each side, turned by the angle. */
    data class WorldQuad(val sizePx: Float) : ShaderGeometrySpec()
}
