/*
 * Drives the ARC hullmods through battle frames. It covers the ImaginaryWings charge pool, the
 * system charges the pool buys and the hullmod's speed-based fire-rate bonus. It also covers the
 * vector boost thruster, which strips clashing hullmods and lets go of its stats when the ship
 * dies. Every test builds its ship with xc002 or engine.ship and advances the shared engine, so
 * each value checked is set by the hullmods' per-frame code.
 */
package cn.zaldatro.astd

import cn.zaldatro.astd.combat.hullmods.arc.ASTDImaginaryWingsHullMod
import cn.zaldatro.astd.combat.hullmods.arc.ASTDVectorBoostThrusterHullMod
import cn.zaldatro.astd.combat.hullmods.arc.ImaginaryCharge
import com.fs.starfarer.api.combat.BaseHullMod
import example.newBattle
import example.run
import example.ship
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import standin.StandInSystem

class HullmodsTest {
    private val engine = newBattle()
    /**
     * The system holds at most one charge, so the pool can only refill it from zero to one.
     */
    private fun xc002() = engine.ship("xc", "astd_xc_002", hullmods = mapOf("w" to ASTDImaginaryWingsHullMod())) {
        system = StandInSystem("sys", this, null).apply { setMaxAmmo(1) }
    }
    private val thruster = "astd_vector_boost_thruster"

    @Test
    fun `charge rises by its regen and buys one system charge only when the system is empty and enough is stored`() {
        val ship = xc002()
        engine.run(1f)
        val pool = ImaginaryCharge.peek(ship)!!
        // One second with no other input leaves 4 in the pool, so the expected regen is 4 a
        // second.
        assertEquals(4f, pool.charge, 1e-3f)
        pool.charge = 70f
        engine.run(1f / 60f)
        assertEquals(1, ship.system.ammo)
        // The ammo is emptied by hand so the next frame tests whether the pool buys again.
        ship.system.ammo = 0
        // 59 is below the price, so the empty system must stay empty.
        pool.charge = 59f
        engine.run(1f / 60f)
        assertEquals(0, ship.system.ammo)
        pool.charge = 70f
        engine.run(1f / 60f)
        assertEquals(1, ship.system.ammo)
        // 70 minus a cost of 60 leaves 10. The 0.1 tolerance covers one frame of regen, 4/60 ≈
        // 0.07.
        assertEquals(10f, pool.charge, 0.1f)
    }

    @Test
    fun `the rate-of-fire multiplier follows speed over max speed, capped at full speed`() {
        val ship = xc002()
        ship.velocity.set(60f, 80f)
        engine.run(1f / 60f)
        // Speed here is |(60, 80)| = 100. Both expectations fit 1 + 0.4 × min(speed / 200, 1): 100
        // gives 1.2, and 300 is capped at ratio 1 and gives 1.4.
        assertEquals(1.2f, ship.stats.ballisticRoFMult.modifiedValue, 1e-4f)
        ship.velocity.set(300f, 0f)
        engine.run(1f / 60f)
        // A second stat, energy ammo regen, is read to show the bonus reaches more than ballistic
        // fire rate.
        assertEquals(1.4f, ship.stats.energyAmmoRegenMult.modifiedValue, 1e-4f)
    }

    @Test
    fun `the thruster's incompatible hullmods are gone from the variant after creation`() {
        val ship = engine.ship("t", hullmods = mapOf(thruster to ASTDVectorBoostThrusterHullMod(),
            "unstable_injector" to BaseHullMod(), "safetyoverrides" to BaseHullMod(), "hardenedshieldemitter" to BaseHullMod()))
        // Of the three extra ids only hardenedshieldemitter is left, and the kept ids stay in the
        // order they were added.
        assertEquals(listOf(thruster, "hardenedshieldemitter"), ship.variant.hullMods.toList())
    }

    @Test
    fun `the thruster's stats and mass are released when the ship is a hulk`() {
        val ship = engine.ship("t", hullmods = mapOf(thruster to ASTDVectorBoostThrusterHullMod()))
        ship.velocity.set(200f, 0f)
        engine.run(1f / 60f)
        // While moving, the thruster doubles acceleration (base 100) and mass (base 1000).
        assertEquals(listOf(200f, 2000f), listOf(ship.stats.acceleration.modifiedValue, ship.mass))
        // destroy turns the ship into a hulk. One more frame lets the hullmod see this and drop
        // its modifiers, so the list after it holds the base values, with 1000 mass.
        ship.destroy()
        engine.run(1f / 60f)
        val s = ship.stats
        assertEquals(listOf(100f, 80f, 80f, 40f, 50f, 0f, 1000f), listOf(s.acceleration.modifiedValue, s.deceleration.modifiedValue,
            s.turnAcceleration.modifiedValue, s.maxTurnRate.modifiedValue, s.zeroFluxSpeedBoost.modifiedValue,
            s.zeroFluxMinimumFluxLevel.modifiedValue, ship.mass))
    }
}
