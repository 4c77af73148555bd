package cn.zaldatro.astd

import cn.zaldatro.astd.campaign.world.StorySystemRevealScript
import cn.zaldatro.astd.combat.description.DifficultyDescriptions
import com.fs.starfarer.api.BaseModPlugin
import com.fs.starfarer.api.Global

/** The mod's start: the host calls it at load. */
class ASTDModPlugin : BaseModPlugin() {
    override fun onApplicationLoad() {
        DifficultyDescriptions.initialize()
    }

    override fun onGameLoad(newGame: Boolean) {
        val sector = Global.getSector()
        sector.addTransientScript(StorySystemRevealScript())
    }
}
