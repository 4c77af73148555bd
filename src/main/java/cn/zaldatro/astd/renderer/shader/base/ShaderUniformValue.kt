/*
 * Closed set of uniform values, one case per ShaderUniformType; the renderer picks glUniform2f,
 * glUniform4f or glUniform1f by case.
 */
package cn.zaldatro.astd.renderer.shader.base

/** A uniform's value. */
sealed class ShaderUniformValue {
    data class Vec2(val x: Float, val y: Float) : ShaderUniformValue()

    data class Vec4(val x: Float, val y: Float, val z: Float, val w: Float) : ShaderUniformValue()

    data class FloatValue(val value: Float) : ShaderUniformValue()
}
