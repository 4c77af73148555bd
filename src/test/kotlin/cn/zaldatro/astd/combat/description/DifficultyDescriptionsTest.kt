/*
 * Tests DifficultyDescriptions, which writes scaled numbers into weapon and ship system
 * description texts at load and on refresh. Every test shares one settings object from
 * gameSettings, installed in Global. freshStart puts the texts back at the baseline and clears the
 * private initialized flag through reflection, so the next load hook acts as on a first start.
 * baseline sets playerFixedScale back to 2 after each test.
 */
package cn.zaldatro.astd.combat.description

import cn.zaldatro.astd.ASTDModPlugin
import cn.zaldatro.astd.gameSettings
import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl
import cn.zaldatro.astd.internal.i18n.I18n
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.loading.Description
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DifficultyDescriptionsTest {
    private val settings = gameSettings()

    @BeforeEach
    fun freshStart() {
        // The texts back at the baseline, then the snapshots forgotten, as when the game starts anew.
        Global.setSettings(settings)
        DifficultyDescriptions.initialize()
        // The flag is static, hence setBoolean with a null instance. It is cleared after
        // initialize, which would otherwise leave it set.
        DifficultyDescriptions::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
    }

    @AfterEach
    fun baseline() {
        DifficultyTuningImpl.playerFixedScale = 2f
    }

    private fun texts() =
        DifficultyDescriptions.weaponIds().map { settings.getWeaponSpec(it).run { "$customPrimary$customPrimaryHL$customAncillary$customAncillaryHL" } } +
            DifficultyDescriptions.systemIds().map { settings.getDescription(it, Description.Type.SHIP_SYSTEM).run { "$text1$text3$text4$text5" } }

    @Test
    fun `the load hook writes a weapon's and a system's numbers at the player's scale`() {
        // The scale is set to 5 before the load hook, so the numbers written are the scale-5 ones:
        // 10% and 35%.
        DifficultyTuningImpl.playerFixedScale = 5f
        ASTDModPlugin().onApplicationLoad()
        assertEquals("10%", settings.getWeaponSpec("astd_starfall_echo").customPrimaryHL)
        assertEquals("在本舰周围掀起引力风暴，使本舰受到的伤害降低 35%。", settings.getDescription("astd_grav_storm", Description.Type.SHIP_SYSTEM).text1)
    }

    @Test
    fun `an id list in the strings that differs from the provider's fails`() {
        // The ids string is replaced by a single id, so it no longer matches systemIds.
        settings.putString(I18n.Categories.MOD, "tooltip.system.ids", "astd_grav_storm")
        assertThrows<IllegalArgumentException> { ASTDModPlugin().onApplicationLoad() }
    }

    @Test
    fun `a failure while formatting the last text leaves every spec untouched`() {
        ASTDModPlugin().onApplicationLoad()
        val before = texts()
        // An unknown placeholder in the last system's last text makes formatting fail after every
        // earlier text is done. With the scale moved, any write would change them, so an unchanged
        // snapshot shows nothing was written.
        settings.putString(I18n.Categories.MOD, "desc.astd_grav_replicator.text5", "%unknown%")
        DifficultyTuningImpl.playerFixedScale = 5f
        assertThrows<IllegalArgumentException> { DifficultyDescriptions.refresh() }
        assertEquals(before, texts())
    }

    @Test
    fun `refreshIfChanged writes nothing while the scales stay, and writes once they move`() {
        ASTDModPlugin().onApplicationLoad()
        val spec = settings.getWeaponSpec("astd_starfall_echo")
        spec.customPrimaryHL = "edited"
        DifficultyDescriptions.refreshIfChanged()
        // The hand edit survives because the scales have not moved.
        assertEquals("edited", spec.customPrimaryHL)
        DifficultyTuningImpl.playerFixedScale = 5f
        // A new player scale triggers a rewrite, which replaces the edit with 10%.
        DifficultyDescriptions.refreshIfChanged()
        assertEquals("10%", spec.customPrimaryHL)
    }
}
