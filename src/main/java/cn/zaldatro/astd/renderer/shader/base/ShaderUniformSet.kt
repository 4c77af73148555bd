package cn.zaldatro.astd.renderer.shader.base

/** Values for a schema's uniforms, by name. */
data class ShaderUniformSet(
    val schema: ShaderUniformSchema,
    val values: Map<String, ShaderUniformValue>,
)
