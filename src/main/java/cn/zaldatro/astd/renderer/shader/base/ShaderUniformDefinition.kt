package cn.zaldatro.astd.renderer.shader.base

/** One uniform of a schema: [name] is set on the program as `u_<name>`. */
data class ShaderUniformDefinition(
    val name: String,
    val type: ShaderUniformType,
)
