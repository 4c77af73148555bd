/*
 * Checks the reveal script that ASTDModPlugin.onGameLoad installs. Half a second after loading,
 * the location holding the player fleet is still hidden from the intel map. After a full second it
 * is shown, while the other story location stays hidden.
 */
package cn.zaldatro.astd

import com.fs.starfarer.api.Global
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import standin.StandInEntity
import standin.StandInLocation
import standin.StandInSector
import standin.StandInSettings

class StoryRevealTest {
    @Test
    fun `the plugin's reveal script shows the story system the player fleet is in after one second`() {
        val main = StandInLocation("main", true)
        val aster = StandInLocation("aster", true)
        // The fleet is placed in main, so main is the one location that must be revealed.
        val fleet = StandInEntity("fleet", main)
        val sector = StandInSector(fleet)
        sector.addEntity(StandInEntity("astd_story_main_star", main))
        sector.addEntity(StandInEntity("astd_story_aster_star", aster))
        Global.setSettings(StandInSettings())
        Global.setSector(sector)
        ASTDModPlugin().onGameLoad(false)

        // Half a second is too soon, so main is still hidden.
        sector.advance(0.5f)
        assertEquals(true, main.doNotShowIntelFromThisLocationOnMap)
        sector.advance(0.5f)
        assertEquals(false, main.doNotShowIntelFromThisLocationOnMap)
        assertEquals(true, aster.doNotShowIntelFromThisLocationOnMap)
    }
}
