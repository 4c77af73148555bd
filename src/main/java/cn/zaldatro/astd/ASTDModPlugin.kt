/*
 * Hooks the mod into the host's lifecycle. At application load it sets up the difficulty
 * descriptions and preloads textures. On every game load it registers a refit listener and a
 * transient reveal script on the sector, and clears the dual-mode mirror.
 */
package cn.zaldatro.astd

import cn.zaldatro.astd.campaign.world.StorySystemRevealScript
import cn.zaldatro.astd.combat.description.DifficultyDescriptions
import cn.zaldatro.astd.combat.hullmods.base.ASTDDualModeMirror
import cn.zaldatro.astd.combat.hullmods.base.ASTDDualModeRefitListener
import cn.zaldatro.astd.renderer.effect.system.GressionFlowWrapVfx
import com.fs.starfarer.api.BaseModPlugin
import com.fs.starfarer.api.Global

/** The mod's start: the host calls it at load. */
class ASTDModPlugin : BaseModPlugin() {
    override fun onApplicationLoad() {
        DifficultyDescriptions.initialize()
        GressionFlowWrapVfx.preloadTextures()
    }

    override fun onGameLoad(newGame: Boolean) {
        val sector = Global.getSector()
        // Passing true registers the listener as transient, so it is not saved with the game; that
        // is why it is added again on each load.
        sector.listenerManager.addListener(ASTDDualModeRefitListener(), true)
        sector.addTransientScript(StorySystemRevealScript())
        ASTDDualModeMirror.clear() // reset on each load
    }
}
