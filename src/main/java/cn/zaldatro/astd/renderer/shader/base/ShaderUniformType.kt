package cn.zaldatro.astd.renderer.shader.base

/** GLSL type of a uniform: vec2, vec4 or float. */
enum class ShaderUniformType {
    Vec2,
    Vec4,
    Float,
}
