/*
 * Checks the shared basics: a ScalingEntry's default map against its three values, how
 * DifficultyTuning.valueFor picks a scale, and I18n string lookup and placeholder filling. The
 * I18n tests put their settings in Global before calling, because the lookups read keys from
 * there.
 */
package cn.zaldatro.astd

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.api.difficulty.ScalingEntry
import cn.zaldatro.astd.internal.i18n.I18n
import com.fs.starfarer.api.Global
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.StandInSettings

class FoundationTest {
    private val entry = ScalingEntry(10f, 20f, 50f)

    @Test
    fun `an entry's default map gives its three values at scales 1, 2 and 5`() {
        // Each scale is paired with its own value, so 1, 2 and 5 must give exactly 10, 20 and 50.
        assertEquals(listOf(10f, 20f, 50f), listOf(1f, 2f, 5f).map { entry.map.value(it, entry.v1, entry.v2, entry.v5) })
    }

    @Test
    fun `valueFor picks the player scale for the player and the fixed scale otherwise`() {
        val tuning = object : DifficultyTuning {
            override val playerFixedScale = 1f
            override val fixedScale = 5f
            override fun value(entry: ScalingEntry) = entry.map.value(fixedScale, entry.v1, entry.v2, entry.v5)
        }
        // valueFor is not overridden here, so the interface's own choice is checked: true gives
        // playerFixedScale 1 and v1 = 10, false gives fixedScale 5 and v5 = 50.
        assertEquals(10f, tuning.valueFor(entry, true))
        assertEquals(50f, tuning.valueFor(entry, false))
    }

    @Test
    fun `requiredRaw fails on a missing key and returns an empty value`() {
        val settings = StandInSettings()
        settings.putString(I18n.Categories.MOD, "test.empty", "")
        Global.setSettings(settings)
        // An empty value counts as present, so only the absent key throws.
        assertEquals("", I18n.requiredRaw(I18n.Categories.MOD, "test.empty"))
        assertThrows<RuntimeException> { I18n.requiredRaw(I18n.Categories.MOD, "test.missing") }
    }

    @Test
    fun `formatPlain fills placeholders, reads a double percent as one and leaves unknown names`() {
        // %% becomes one %, %dmg% becomes 300, and %x% has no pair so it stays as written.
        assertEquals("伤害 300 (50%) %x%", I18n.formatPlain("伤害 %dmg% (50%%) %x%", "dmg" to "300"))
        assertEquals("50% of 7", I18n.formatPlain("50% of %x%", "x" to "7"))
    }
}
