package cn.zaldatro.astd.renderer.shader.base

/** The uniforms an effect's caller provides, in order. */
data class ShaderUniformSchema(val definitions: List<ShaderUniformDefinition>)
