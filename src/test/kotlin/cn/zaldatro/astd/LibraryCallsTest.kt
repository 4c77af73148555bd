/*
 * Checks helpers that hook into the combat engine: the GeminiDem debug probe's install guard, the
 * payload beam's endpoint against shields and bounds, the gravity-collapse suppressor's save and
 * restore of damage, and the lens field visual's lifecycle. Each test gets a fresh engine from
 * newBattle. The assertions read engine.plugins and engine.layeredPlugins to see what each helper
 * added or removed.
 */
package cn.zaldatro.astd

import cn.zaldatro.astd.combat.effect.arc.geminidem.GeminiDemDroneDebugProbe
import cn.zaldatro.astd.combat.effect.arc.geminidem.GeminiDemPayloadBeamFrame
import cn.zaldatro.astd.combat.effect.generic.gravitycollapse.GravityCollapseDamageSuppressor
import cn.zaldatro.astd.renderer.effect.lens.GravEmFieldMagneticVisual
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShieldAPI
import com.fs.starfarer.api.combat.WeaponAPI
import example.newBattle
import example.ship
import java.awt.Color
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import standin.*

class LibraryCallsTest {
    private val engine = newBattle()

    @Test
    fun `the probe is installed once per battle and only with the property set`() {
        GeminiDemDroneDebugProbe.installIfEnabled(engine)
        // Without the system property, nothing is added.
        assertTrue(engine.plugins.isEmpty())
        // The property is cleared in finally so it cannot leak into other tests. With it set, two
        // install calls must still give one probe.
        System.setProperty("astd.gd.debug", "true")
        try {
            GeminiDemDroneDebugProbe.installIfEnabled(engine)
            GeminiDemDroneDebugProbe.installIfEnabled(engine)
        } finally {
            System.clearProperty("astd.gd.debug")
        }
        assertEquals(1, engine.plugins.count { it is GeminiDemDroneDebugProbe })
    }

    @Test
    fun `the beam line stops at a facing shield, reaches the hull past a turned one, once per frame`() {
        val shooter = engine.ship("a", owner = 0)
        val weapon = StandInWeapon("w", shooter, WeaponAPI.WeaponType.ENERGY, 100f, DamageType.ENERGY).apply { range = 1000f }
        // The enemy is 500 along x from the shooter, and its shield faces back toward the shooter
        // at 180. The shield's radius is the collision radius of 100, so the line first stops at
        // 500 − 100 = 400.
        val enemy = engine.ship("b", owner = 1, x = 500f) {
            collisionRadius = 100f
            shield = StandInShield(this, ShieldAPI.ShieldType.FRONT, 90f).apply { toggleOn(); forceFacing(180f) }
        }
        engine.advance(0.1f)
        assertEquals(400f, GeminiDemPayloadBeamFrame.endpoint(engine, weapon).length, 0.01f)
        // The bounds span x from −50 to 50, so once the beam is past the shield the hull edge is
        // at 500 − 50 = 450.
        enemy.exactBounds = StandInBounds.of(50f, 25f, -50f, 25f, -50f, -25f, 50f, -25f)
        enemy.shield.forceFacing(0f)
        // Same frame, so the old 400 is still returned even though the shield now faces away. The
        // endpoint is worked out once per frame.
        assertEquals(400f, GeminiDemPayloadBeamFrame.endpoint(engine, weapon).length, 0.01f)
        engine.advance(0.1f)
        // After a new frame the line reaches the hull edge at 450.
        assertEquals(450f, GeminiDemPayloadBeamFrame.endpoint(engine, weapon).length, 0.01f)
    }

    @Test
    fun `suppress twice then restore gives back the first damage of weapon and beam`() {
        val weapon = StandInWeapon("w", null, WeaponAPI.WeaponType.ENERGY, 250f, DamageType.ENERGY)
        val beam = StandInBeam(weapon, 80f, DamageType.ENERGY)
        val suppressor = GravityCollapseDamageSuppressor()
        suppressor.suppress(weapon, beam)
        // The second suppress must not overwrite the saved 250 with the damage that is already
        // zero.
        suppressor.suppress(weapon, beam)
        assertEquals(listOf(0f, 0f, 250f), listOf(weapon.damage.damage, beam.damage.damage, suppressor.originalDamageOf(weapon)))
        suppressor.restore(weapon)
        // Restoring by weapon alone also brings the beam back to 80. The saved entry is dropped,
        // so originalDamageOf gives null.
        assertEquals(listOf(250f, 80f, null), listOf(weapon.damage.damage, beam.damage.damage, suppressor.originalDamageOf(weapon)))
    }

    @Test
    fun `the field visual rings the ship, follows its radius and leaves the engine on dispose`() {
        Global.setSettings(StandInSettings())
        val ship = engine.ship("c") { collisionRadius = 40f }
        val visual = GravEmFieldMagneticVisual.spawn(engine, ship)
        ship.collisionRadius = 80f
        visual.update(Color.WHITE, Color.BLUE, 1f)
        engine.advance(0.1f)
        // The radius changes after spawn and before the frame, so 60 and 600 come from the new 80,
        // at 0.75 and 7.5 times the collision radius.
        assertEquals(listOf(60f, 600f), listOf(visual.auroraInnerRadius, visual.auroraOuterRadius))
        assertFalse(visual.expired)
        visual.dispose()
        // dispose both marks the visual expired and removes it from the engine's layered plugins.
        assertTrue(visual.expired && engine.layeredPlugins.isEmpty())
    }
}
