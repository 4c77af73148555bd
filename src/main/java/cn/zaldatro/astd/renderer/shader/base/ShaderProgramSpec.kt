package cn.zaldatro.astd.renderer.shader.base

/** GLSL sources of a program; the runtime compiles each [programKey] once. */
data class ShaderProgramSpec(
    val programKey: String,
    val vertexShaderSource: String,
    val fragmentShaderSource: String,
)
