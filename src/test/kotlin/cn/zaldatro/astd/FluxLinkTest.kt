/*
 * Tests FluxLinkNetworkSystemStats on a linker ship whose system has no charge-up, so the first
 * advance after useSystem already moves flux. Allies hold 5000 × level soft flux and 500 hard
 * flux, and the drained helper measures how much each lost. The tests cover the shared drain
 * budget and its order, range, the high-flux cutoff, and the restore and link cleanup on unapply.
 */
package cn.zaldatro.astd

import cn.zaldatro.astd.combat.shipsystems.FluxLinkNetworkSystemStats
import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState
import example.newBattle
import example.ship
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import standin.StandInShip
import standin.StandInSystem

class FluxLinkTest {
    private val engine = newBattle()
    private val script = FluxLinkNetworkSystemStats()
    private val linker = engine.ship("linker") {
        system = StandInSystem("astd_arc_shared_flux_network", this, script).apply { chargeUp = 0f }
    }

    /**
     * Each ally sits at x with 5000 × level current flux, 500 of it hard.
     */
    private fun ally(id: String, x: Float, level: Float) = engine.ship(id, x = x) {
        flux.currFlux = 5000f * level
        flux.hardFlux = 500f
    }

    private fun StandInShip.drained(level: Float) = 5000f * level - flux.currFlux

    @Test
    fun `allies in range are drained fullest first into the ship, within one shared budget`() {
        val levels = listOf(0.3f, 0.9f, 0.5f, 0.7f)
        // Allies at x 100, 130, 160 and 190; fullest first serves a1 (0.9), a3 (0.7), a2 (0.5),
        // then a0 (0.3).
        val allies = levels.mapIndexed { i, l -> ally("a$i", 100f + 30f * i, l) }
        linker.useSystem()
        engine.advance(0.1f)
        // dissipation 300 * 1.4 = 420; budget 420 * 2 * 0.1 = 84; each ally at full efficiency 21 soft + 5.25 hard
        assertEquals(listOf(5.25f, 26.25f, 26.25f, 26.25f), allies.zip(levels).map { (a, l) -> a.drained(l) }, 0.01f)
        // Three full shares of 26.25 make 78.75, so a0 gets only the remaining 5.25 of the 84
        // budget, 20% of its share.
        assertEquals(84f, linker.flux.currFlux, 0.01f)
        assertEquals(3 * 5.25f + 1.05f, linker.flux.hardFlux, 0.01f) // the last ally is served 20% of its ask
    }

    /**
     * Compares two float lists pairwise within delta.
     */
    private fun assertEquals(expected: List<Float>, actual: List<Float>, delta: Float) =
        expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, delta) }

    @Test
    fun `an ally out of range keeps its flux`() {
        // At x 1300 the ally is out of range, so its 0.8 × 5000 = 4000 flux stays and the linker
        // takes none.
        val away = ally("away", 1300f, 0.8f)
        linker.useSystem()
        engine.advance(0.1f)
        assertEquals(4000f, away.flux.currFlux)
        assertEquals(0f, linker.flux.currFlux)
    }

    @Test
    fun `the system turns itself off above 90 percent flux and cannot be used there`() {
        linker.useSystem()
        engine.advance(0.1f)
        // Flux is raised past the 90 percent line mid-activation; the next frame must switch the
        // system to OUT.
        linker.flux.currFlux = 4600f
        engine.advance(0.1f)
        assertEquals(SystemState.OUT, linker.system!!.state)
        assertFalse(script.isUsable(linker.system!!, linker))
    }

    @Test
    fun `unapply restores every stat and tears the links down`() {
        ally("a", 100f, 0.8f)
        val s = linker.stats
        val all = listOf(s.ballisticRoFMult, s.energyRoFMult, s.missileRoFMult, s.maxSpeed, s.acceleration, s.deceleration,
            s.maxTurnRate, s.turnAcceleration, s.fluxDissipation, s.hardFluxDissipationFraction)
        val before = all.map { it.modifiedValue }
        linker.useSystem()
        engine.advance(0.5f)
        assertNotEquals(before, all.map { it.modifiedValue })
        // These frames total 3 s and carry the system on to COOLDOWN, by which point unapply must
        // have restored every stat.
        engine.advance(2f)
        engine.advance(0.5f)
        assertEquals(SystemState.COOLDOWN, linker.system!!.state)
        assertEquals(before, all.map { it.modifiedValue })
        // Links are kept in engine customData under this key prefix; none may remain once the
        // system is down.
        assertTrue(engine.customData.keys.none { it.startsWith("astd_flux_link_network_links:") })
    }
}
