package cn.zaldatro.astd.renderer.shader.base

/** Names one kind of effect; with an id it names one kept effect in the sink. */
data class ShaderEffectKey(val value: String)
