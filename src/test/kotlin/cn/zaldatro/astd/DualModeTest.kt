/*
 * Covers the dual-mode hull's crewed/automated switching in the campaign. A save goes through
 * every RefitScreenListener in the sector's listener manager after ASTDModPlugin.onGameLoad, and
 * ASTDDualModeMirror's record, drain and autofit suppression are exercised directly. JUnit makes a
 * fresh instance per test, so each test gets its own sector, which the BeforeEach step installs
 * globally.
 */
package cn.zaldatro.astd

import cn.zaldatro.astd.combat.hullmods.base.ASTDDualModeMirror
import cn.zaldatro.astd.combat.hullmods.base.ShipMasteryAutofitIntegration
import com.fs.starfarer.api.GameState
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.campaign.listeners.RefitScreenListener
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import shipmastery.campaign.RefitHandler
import standin.*

class DualModeTest {
    private val hull = "astd_dual_mode_hull"
    private val switcher = "astd_dual_mode_switcher"
    private val crewed = "astd_dual_mode_crewed"
    private val automated = "astd_dual_mode_automated"
    private val sector = StandInSector(StandInEntity("fleet", StandInLocation("hyperspace", false)))

    // Every member starts with a captain, so a test can see whether a save cleared it.
    private fun member(hullId: String, vararg mods: String) =
        StandInFleetMember("m", StandInVariant("v", StandInHullSpec(hullId), *mods), StandInPerson("officer", false))

    // A save reaches the hull logic only through listeners in the sector's manager; the second
    // argument is passed as null.
    private fun save(member: StandInFleetMember) = sector.listenerManager
        .getListeners(RefitScreenListener::class.java).forEach { it.reportFleetMemberVariantSaved(member, null) }

    @BeforeEach
    fun load() {
        Global.setSettings(StandInSettings())
        Global.setSector(sector)
        Global.setCurrentState(GameState.CAMPAIGN)
        ASTDModPlugin().onGameLoad(false)
    }

    @Test
    fun `a save without the switcher flips the mode, re-adds the switcher and clears the officer`() {
        val member = member(hull, crewed)
        save(member)
        assertEquals(setOf(automated, switcher), member.variant.hullMods.toSet())
        assertNull(member.captain)
    }

    @Test
    fun `a save of a non-dual-mode variant changes nothing`() {
        // Same crewed hullmod on another hull id: the variant and captain stay as they are.
        val member = member("astd_xc_002", crewed)
        save(member)
        assertEquals(listOf(crewed), member.variant.hullMods.toList())
        assertNotNull(member.captain)
    }

    @Test
    fun `drain applies only the last recorded mode of a member`() {
        val member = member(hull, switcher, crewed)
        // Two records for one member before a drain; only the later (crewed) takes effect, so the
        // variant keeps switcher and crewed.
        ASTDDualModeMirror.record(member, automated)
        ASTDDualModeMirror.record(member, crewed)
        ASTDDualModeMirror.drain()
        assertEquals(setOf(switcher, crewed), member.variant.hullMods.toSet())
        assertNotNull(member.captain)
    }

    @Test
    fun `a record inside a suppression is dropped, and an unmatched end leaves the count at zero`() {
        val member = member(hull, switcher, crewed)
        // An end with no begin must not push the count below zero; otherwise the later single end
        // would leave suppression on and the last record would be dropped.
        ASTDDualModeMirror.endAutofitSuppression()
        ASTDDualModeMirror.beginAutofitSuppression()
        ASTDDualModeMirror.record(member, automated)
        assertFalse(ASTDDualModeMirror.isPending(member))
        ASTDDualModeMirror.endAutofitSuppression()
        ASTDDualModeMirror.record(member, automated)
        assertTrue(ASTDDualModeMirror.isPending(member))
    }

    @Test
    fun `createIfEnabled returns null when the mod is off`() {
        // A RefitHandler is registered, and the result must still be null.
        sector.listenerManager.addListener(RefitHandler(), true)
        assertNull(ShipMasteryAutofitIntegration.createIfEnabled(member(hull)))
    }
}
