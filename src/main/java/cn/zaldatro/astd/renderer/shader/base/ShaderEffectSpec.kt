package cn.zaldatro.astd.renderer.shader.base

/**
 * One kind of shader effect: its program, quad, material, uniform layout and layer.
 *
 * An emitted effect lives [durationSeconds] from its emission. A kept (upserted) effect lives while it is
 * refreshed, and is dropped once [safetySeconds] pass without a refresh, so an owner that stops without
 * removing it cannot leave it on screen. [boundsSizePx] is the distance from the anchor within which the
 * effect draws; it is culled when that circle is off screen.
 */
data class ShaderEffectSpec(
    val key: ShaderEffectKey,
    val program: ShaderProgramSpec,
    val geometry: ShaderGeometrySpec,
    val material: ShaderMaterialSpec,
    val uniformSchema: ShaderUniformSchema,
    val layer: ShaderEffectLayer,
    val durationSeconds: Float,
    val safetySeconds: Float,
    val boundsSizePx: Float,
    /** Names the effect in the runtime's warnings; the key is used when null. */
    val debugLabel: String? = null,
)
