package cn.zaldatro.astd.campaign.world

import com.fs.starfarer.api.campaign.SectorAPI
import com.fs.starfarer.api.campaign.StarSystemAPI

/** The story systems of the sector. */
object StoryWorldGenerator {
    /** Shows a hidden story system on the map. */
    fun revealSystemOnMap(sector: SectorAPI, system: StarSystemAPI) {
        system.doNotShowIntelFromThisLocationOnMap = false
    }
}
