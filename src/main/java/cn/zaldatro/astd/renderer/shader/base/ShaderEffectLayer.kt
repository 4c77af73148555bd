package cn.zaldatro.astd.renderer.shader.base

import com.fs.starfarer.api.combat.CombatEngineLayers

/** Where among the host's combat layers an effect is drawn. */
enum class ShaderEffectLayer(val engineLayer: CombatEngineLayers) {
    /** Under the ships, and so under the particles. */
    BelowParticles(CombatEngineLayers.BELOW_SHIPS_LAYER),

    /** Over the ships. */
    AboveShips(CombatEngineLayers.ABOVE_SHIPS_LAYER),
}
