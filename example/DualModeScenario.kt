/*
 * Plays a campaign save of a crewed fleet member whose variant carries the dual-mode switcher,
 * first with the switcher and then without it, through every refit screen listener the sector
 * holds. After each step it prints the hull mods and the captain. It then drives
 * ASTDDualModeMirror directly: a record followed by a drain, and a record made between the begin
 * and end of autofit suppression, checked for pending before the drain. Last it asks
 * ShipMasteryAutofitIntegration for a bridge with the shipmastery mod disabled and then enabled.
 */
package example

import cn.zaldatro.astd.combat.hullmods.base.ASTDDualModeMirror
import cn.zaldatro.astd.combat.hullmods.base.ShipMasteryAutofitIntegration
import com.fs.starfarer.api.GameState
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.campaign.listeners.RefitScreenListener
import shipmastery.campaign.RefitHandler
import standin.StandInEntity
import standin.StandInFleetMember
import standin.StandInHullSpec
import standin.StandInLocation
import standin.StandInPerson
import standin.StandInSector
import standin.StandInSettings
import standin.StandInVariant

/**
 * A ship on the dual-mode hull, crewed, with an officer: saved on the refit screen with the switcher, then
 * without it; then the mode mirror and the shipmastery autofit bridge.
 */
fun dualMode() {
    val settings = StandInSettings()
    // The sector and the campaign state are set before onGameLoad, so the hook runs as on a
    // campaign load.
    val plugin = loadMod(settings)
    val sector = StandInSector(StandInEntity("player_fleet", StandInLocation("hyperspace", false)))
    Global.setSector(sector)
    Global.setCurrentState(GameState.CAMPAIGN)
    plugin.onGameLoad(false)

    val variant = StandInVariant("astd_dual_mode_hull_standard", StandInHullSpec("astd_dual_mode_hull"), "astd_dual_mode_switcher")
    val member = StandInFleetMember("member_1", variant, StandInPerson("Officer Lin", false))
    fun show(step: String) = println("$step\n  hullmods=${variant.hullMods} captain=${member.captain}")
    // Calls every registered refit screen listener for the member, as the game does when the refit
    // screen saves a variant.
    fun save() = sector.listenerManager.getListeners(RefitScreenListener::class.java)
        .forEach { it.reportFleetMemberVariantSaved(member, null) }

    show("start")
    save()
    show("saved with the switcher")
    variant.removeMod("astd_dual_mode_switcher")
    save()
    show("switcher removed, saved")
    member.captain = StandInPerson("Alpha core", true)
    ASTDDualModeMirror.record(member, "astd_dual_mode_crewed")
    ASTDDualModeMirror.drain()
    show("AI core made captain; record(crewed) + drain")
    ASTDDualModeMirror.beginAutofitSuppression()
    ASTDDualModeMirror.record(member, "astd_dual_mode_automated")
    ASTDDualModeMirror.endAutofitSuppression()
    // Read after endAutofitSuppression, so pending shows whether the suppressed record is still
    // waiting for the drain below.
    println("record(automated) inside a suppression: pending=${ASTDDualModeMirror.isPending(member)}")
    ASTDDualModeMirror.drain()
    show("drain")

    println("shipmasterysystem off: createIfEnabled=${ShipMasteryAutofitIntegration.createIfEnabled(member)}")
    settings.enabledMods.add(ShipMasteryAutofitIntegration.MOD_ID)
    // Both the enabled mod id and a RefitHandler listener are in place before the second
    // createIfEnabled call.
    sector.listenerManager.addListener(RefitHandler(), true)
    println("shipmasterysystem on: createIfEnabled=${ShipMasteryAutofitIntegration.createIfEnabled(member)}")
}
