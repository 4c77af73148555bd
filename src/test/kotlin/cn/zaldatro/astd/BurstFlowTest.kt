/*
 * Drives StarfallBurstFlowSystemStats on a burst-flow ship through a battle whose engine steps in
 * 0.05 s frames. It checks that ACTIVE applies the stat multipliers, the engine time slowdown and
 * a single velocity push, and that leaving ACTIVE restores stats and weapon timings. It also
 * covers the projectile refire rule and StarfallBeamCooldown's fire-blocking window. Finally,
 * sampleStarfallWake is checked on a simple kite shape.
 */
package cn.zaldatro.astd

import cn.zaldatro.astd.combat.shipsystems.StarfallBeamCooldown
import cn.zaldatro.astd.combat.shipsystems.StarfallBurstFlowSystemStats
import cn.zaldatro.astd.renderer.effect.system.sampleStarfallWake
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState
import example.burstFlowShip
import example.newBattle
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.lwjgl.util.vector.Vector2f
import standin.StandInBeamWeaponSpec
import standin.StandInBounds
import standin.StandInWeapon

class BurstFlowTest {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the settings are
     * in place before newBattle and the ship below are built.
     */
    init {
        Global.setSettings(gameSettings())
    }

    private val engine = newBattle()
    private val ship = engine.burstFlowShip(StarfallBurstFlowSystemStats())
    private val cannon = ship.weapons[0] as StandInWeapon
    private val gun = ship.weapons[1] as StandInWeapon
    private val beam = ship.weapons[2] as StandInWeapon

    /**
     * Steps 0.05 s frames while the test (state equals given) equals same: with false it waits
     * until the state is reached, with true until it is left; it never ends if the state never
     * changes.
     */
    private fun runWhile(state: SystemState, same: Boolean) {
        while ((ship.system!!.state == state) == same) engine.advance(0.05f)
    }

    @Test
    fun `ACTIVE applies the multipliers and the push once, and OUT restores every stat and weapon timing`() {
        engine.playerShip = ship
        val s = ship.stats
        val all = listOf(s.timeMult, s.acceleration, s.deceleration, s.fluxDissipation, s.ballisticAmmoRegenMult,
            s.energyAmmoRegenMult, s.missileAmmoRegenMult, s.maxTurnRate)
        val before = all.map { it.modifiedValue }
        ship.useSystem()
        runWhile(SystemState.ACTIVE, false)
        assertEquals(listOf(2f, 200f, 160f, 450f, 3f, 3f, 1f, 40f), all.map { it.modifiedValue })
        assertEquals(0.5f, engine.timeMult.modifiedValue)
        assertEquals(220f, ship.velocity.x, 0.01f) // 100 + max speed 200 * momentum 0.6
        // One more frame leaves the speed at 220, so the push is applied once and not every frame.
        engine.advance(0.05f)
        assertEquals(220f, ship.velocity.x, 0.01f)
        runWhile(SystemState.ACTIVE, true)
        assertEquals(before, all.map { it.modifiedValue })
        assertEquals(1f, engine.timeMult.modifiedValue)
        val spec = beam.spec as StandInBeamWeaponSpec
        // After OUT every timing is back at its base: cannon 1 s, gun 2 s, beam chargedown 0.3 s
        // and burst cooldown 2 s.
        assertEquals(listOf(1f, 2f, 0.3f, 2f), listOf(cannon.refireDelay, gun.refireDelay, spec.chargedownTime, spec.burstCooldown))
    }

    @Test
    fun `STARFALL shortens a projectile weapon's refire delay between bursts only, clearing a cooldown already served`() {
        // Mid-burst at activation, so the gun's delay must stay 2 s until the burst ends.
        gun.inBurst = true
        cannon.cooldownRemaining = 0.5f
        ship.useSystem()
        runWhile(SystemState.ACTIVE, false)
        assertEquals(2f, gun.refireDelay)
        assertEquals(0f, cannon.cooldownRemaining) // 0.5 s of its 1 s served, past the 0.25 s target
        gun.inBurst = false
        engine.advance(0.05f)
        assertEquals(0.1f, gun.refireDelay) // the burst delay
        runWhile(SystemState.ACTIVE, true)
        assertEquals(2f, gun.refireDelay)
    }

    @Test
    fun `the beam window blocks fire until its wait has passed in ship time`() {
        val cooldown = StarfallBeamCooldown(beam)
        beam.burstFireTimeRemaining = 0.6f
        cooldown.apply(0.1f)
        beam.burstFireTimeRemaining = 1.2f
        beam.cooldownRemaining = 2.3f
        var blocked = 0
        // Each pass applies 0.1 s and counts a frame as blocked while forceNoFireOneFrame is set,
        // clearing it so the next pass shows only its own result.
        while (true) {
            cooldown.apply(0.1f)
            if (blocked == 0) assertEquals(0.575f, beam.cooldownRemaining, 1e-4f) // max(2.3 * 0.25, 0.5)
            if (!beam.forceNoFireOneFrame) break
            beam.forceNoFireOneFrame = false
            blocked++
        }
        assertEquals(6, blocked) // waits 0, 0.1 .. 0.5 s; free at 0.6
    }

    @Test
    fun `the wake samples only the rear edges behind the ship's center`() {
        // Kite with front tip (100, 0), sides (50, ±50) and rear tip (-100, 0); on a rear edge |y|
        // = (x + 100) / 3, e.g. (50, 50) to (-100, 0).
        val bounds = StandInBounds.of(100f, 0f, 50f, 50f, -100f, 0f, 50f, -50f)
        bounds.update(Vector2f(), 0f)
        val points = ArrayList<Vector2f>()
        bounds.segments.sampleStarfallWake(Vector2f(), Vector2f(1f, 0f), 0.5f) { x, y, _ -> points.add(Vector2f(x, y)) }
        assertEquals(4, points.size)
        points.forEach {
            assertTrue(it.x <= 0f)
            assertEquals((it.x + 100f) / 3f, kotlin.math.abs(it.y), 1e-3f)
        }
    }
}
