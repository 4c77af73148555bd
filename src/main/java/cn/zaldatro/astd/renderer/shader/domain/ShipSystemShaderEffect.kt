package cn.zaldatro.astd.renderer.shader.domain

import cn.zaldatro.astd.renderer.shader.base.ShaderEffectSpec
import cn.zaldatro.astd.renderer.shader.base.ShaderHandle
import cn.zaldatro.astd.renderer.shader.runtime.ShaderSink
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.ShipAPI

/** A shader effect a ship system keeps on its ship, submitted to the sink each frame it shows. */
interface ShipSystemShaderEffect {
    val effectSpec: ShaderEffectSpec

    /** Sends this frame's state of the effect on [ship]; the handle names it for removal. */
    fun submit(
        engine: CombatEngineAPI,
        sink: ShaderSink,
        ship: ShipAPI,
        effectLevel: Float,
        intensity: Float,
    ): ShaderHandle
}
