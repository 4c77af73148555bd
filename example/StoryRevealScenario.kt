/*
 * Puts three hidden story locations and the player fleet in a sector, runs the mod plugin's
 * game-load hook, then moves the fleet into the second system. It prints each system's
 * intel-hiding flag before and after ten sector advances of 0.1 s. The sector and the campaign
 * state are set globally before onGameLoad.
 */
package example

import com.fs.starfarer.api.GameState
import com.fs.starfarer.api.Global
import standin.StandInEntity
import standin.StandInLocation
import standin.StandInSector

/** The player fleet jumps into one of the three hidden story systems; one second of campaign time passes. */
fun storyReveal() {
    val plugin = loadMod()
    val systems = listOf("astd_story_main", "astd_story_starfall", "astd_story_aster").map { StandInLocation(it, true) }
    val fleet = StandInEntity("player_fleet", StandInLocation("hyperspace", false))
    val sector = StandInSector(fleet)
    systems.forEach { sector.addEntity(StandInEntity("${it.id}_star", it)) }
    Global.setSector(sector)
    Global.setCurrentState(GameState.CAMPAIGN)
    plugin.onGameLoad(false)

    fun show(moment: String) =
        println("$moment: " + systems.joinToString { "${it.id} hidden=${it.doNotShowIntelFromThisLocationOnMap}" })

    show("before")
    // systems[1] is astd_story_starfall.
    fleet.setContainingLocation(systems[1])
    println("player fleet jumps into ${systems[1].id}")
    repeat(10) { sector.advance(0.1f) }
    show("after 1.0 s")
}
