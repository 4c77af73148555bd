package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder
import cn.zaldatro.astd.combat.shipsystems.base.PhaseSituation
import com.fs.starfarer.api.combat.ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK
import com.fs.starfarer.api.combat.ShipCommand.VENT_FLUX
import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags
import example.mountGun
import example.newBattle
import example.phaseShip
import example.run
import example.ship
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.lwjgl.util.vector.Vector2f
import standin.StandInEngine

class PhaseAiTest {
    private val engine = newBattle()
    private val tree = PhaseToggleTree()

    /** Out of phase, cloak ready, nobody near: as the sampler sees a lone phase ship. */
    private val base by lazy {
        engine.phaseShip().let { GravityPhaseSituationSampler().sample(engine, it, it.phaseCloak, false, null, 0f, 5f, 0f, 12f, 0f) }
    }

    private fun decide(s: PhaseSituation) = tree.decide(PhaseDecisionContext(s)) to tree.lastFiredRuleId

    /** A phase ship 1200 su from an enemy whose shells, 200 each, are 400 su away and closing. */
    private fun battle(hardFlux: Float, shells: Int, engine: StandInEngine = this.engine) = engine.phaseShip().also { ship ->
        val enemy = engine.ship("enemy", owner = 1, x = 1200f, facing = 180f)
        val gun = enemy.mountGun("gun", 200f, 1500f, 180f, 200f)
        ship.flux.setHardFlux(hardFlux * ship.flux.maxFlux)
        repeat(shells) { engine.spawnProjectile(enemy, gun, "shot", Vector2f(400f, it * 8f), 180f, null) }
    }

    @Test
    fun `the first rule that answers wins with its id, and the default when all abstain`() {
        // phased 0.5 s with nobody near: MinPhaseTime's hold comes before NoThreatSurface's surface
        assertEquals(PhaseOrder.NONE to "MinPhaseTime", decide(base.copy(phased = true, phaseActiveTime = 0.5f)))
        assertEquals(PhaseOrder.SURFACE to "NoThreatSurface", decide(base.copy(phased = true, phaseActiveTime = 2f)))
        assertEquals(PhaseOrder.NONE to null, decide(base))
    }

    @Test
    fun `postGate turns a surface into hold while unphasing is unsafe`() {
        assertEquals(PhaseOrder.NONE to "NoThreatSurface",
            decide(base.copy(phased = true, phaseActiveTime = 2f, unphaseUnsafe = true)))
    }

    @Test
    fun `heavy fire about to land makes the AI dive, and no second toggle comes within the guard`() {
        // hard flux 0.6 makes the toggle tree order a forced surface from the next scan on
        val ship = battle(hardFlux = 0.6f, shells = 2)
        engine.advance(1f / 60f)
        assertEquals(listOf(TOGGLE_SHIELD_OR_PHASE_CLOAK), ship.commandsGiven)
        assertEquals(SystemState.IN, ship.phaseCloak.state)
        engine.run(0.45f)
        assertEquals(1, ship.commandsGiven.size)
        engine.run(0.2f)
        assertEquals(2, ship.commandsGiven.size)
        assertEquals(SystemState.OUT, ship.phaseCloak.state)
    }

    @Test
    fun `a vent-tree answer reaches the ship as VENT_FLUX or DO_NOT_VENT`() {
        // little flux, all hard, an enemy engaged and nothing incoming: a tactical vent
        val venting = battle(hardFlux = 0.1f, shells = 0)
        engine.advance(1f / 60f)
        assertEquals(listOf(VENT_FLUX), venting.commandsGiven)
        assertTrue(venting.flux.isVenting)
        // on the tick a dive is ordered the vent is suppressed
        val other = newBattle()
        val diving = battle(hardFlux = 0f, shells = 2, engine = other)
        other.advance(1f / 60f)
        assertEquals(listOf(TOGGLE_SHIELD_OR_PHASE_CLOAK), diving.commandsGiven)
        assertTrue(diving.aiFlags.hasFlag(AIFlags.DO_NOT_VENT))
    }
}
