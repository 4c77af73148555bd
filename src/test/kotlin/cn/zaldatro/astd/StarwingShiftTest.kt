/*
 * Tests the rift shift system: the straight ACTIVE glide with locked facing, the end strike's
 * damage that falls off with distance plus its push, and the AI's choice to dodge missiles its
 * shield leaves uncovered. wing builds the test ship with radius 100, mass 400 and a system with
 * 0.25 s charge-up and 0.5 s active. A setup block lets each test add a facing, a system AI or a
 * shield.
 */
package cn.zaldatro.astd

import cn.zaldatro.astd.combat.shipsystems.StarwingShiftSystemAI
import cn.zaldatro.astd.combat.shipsystems.StarwingShiftSystemStats
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShieldAPI
import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState
import example.newBattle
import example.run
import example.ship
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.lwjgl.util.vector.Vector2f
import standin.*
import kotlin.math.abs

class StarwingShiftTest {
    private lateinit var engine: StandInEngine

    @BeforeEach
    fun load() {
        Global.setSettings(StandInSettings())
        engine = newBattle()
    }

    private fun wing(setup: StandInShip.() -> Unit = {}) = engine.ship("wing") {
        collisionRadius = 100f
        mass = 400f
        system = StandInSystem("astd_rift_shift", this, StarwingShiftSystemStats()).apply { chargeUp = 0.25f; active = 0.5f }
        setup()
    }

    @Test
    fun `during ACTIVE the ship glides straight to the end point with its facing locked`() {
        // An angular velocity of 20 would turn the ship during the glide unless the system holds
        // its facing.
        val ship = wing { facing = 90f; angularVelocity = 20f }
        ship.useSystem()
        val path = ArrayList<Vector2f>()
        val facings = HashSet<Float>()
        var end: Vector2f? = null
        // Every frame records position and facing while ACTIVE, and takes the first position after
        // ACTIVE ends as the end point.
        engine.run(1f) {
            if (ship.system.state == SystemState.ACTIVE) {
                path += Vector2f(ship.location)
                facings += ship.facing
            } else if (path.isNotEmpty() && end == null) end = Vector2f(ship.location)
        }
        val origin = path.first()
        val line = Vector2f.sub(end!!, origin, null)
        // The end point must be about 400 from the first ACTIVE sample, within 6.
        assertEquals(400f, line.length(), 6f)
        // The cross product divided by the line's length is each sample's distance from the line,
        // and it must stay under 0.5.
        path.forEach { assertTrue(abs(line.x * (it.y - origin.y) - line.y * (it.x - origin.x)) / line.length() < 0.5f) }
        // Sorting by distance from the start must leave the order unchanged, so the ship never
        // moves backward.
        assertEquals(path.sortedBy { Vector2f.sub(it, origin, null).length() }, path)
        // Only one distinct facing appears across all ACTIVE frames.
        assertEquals(1, facings.size)
    }

    @Test
    fun `the end strike damages hostiles in the radius less with distance and none outside it`() {
        val ship = wing()
        val near = engine.ship("near", owner = 1, x = 400f, y = 160f) { collisionRadius = 50f }
        val far = engine.ship("far", owner = 1, x = 400f, y = -300f) { collisionRadius = 50f }
        val outside = engine.ship("outside", owner = 1, x = 400f, y = 500f) { collisionRadius = 50f }
        ship.useSystem()
        engine.run(1f)
        // Hits are summed per target, so several hits on one ship count as one total.
        val damage = engine.hits.groupBy { it.target }.mapValues { (_, hits) -> hits.sumOf { it.damageToHull.toDouble() } }
        // The glide ends at (400, 0). near is 160 away and 110 from its edge, giving 400 × (1 −
        // 110/350) ≈ 274. far is 250 from its edge, giving ≈ 114. outside is 450 from its edge,
        // beyond 350.
        assertEquals(400.0 * (1 - 110.0 / 350), damage[near]!!, 0.5)
        assertEquals(400.0 * (1 - 250.0 / 350), damage[far]!!, 0.5)
        assertNull(damage[outside])
        // A nonzero y velocity shows the strike pushed near away.
        assertNotEquals(0f, near.velocity.y)
    }

    @Test
    fun `the AI shifts to dodge three closing missiles unless the shield covers them`() {
        val ship = wing {
            systemAI = StarwingShiftSystemAI()
            shield = StandInShield(this, ShieldAPI.ShieldType.FRONT, 180f).apply { toggleOn() }
        }
        // Three hostile missiles sit 200 to 220 ahead, all within about 10 degrees of facing 0.
        listOf(Vector2f(200f, 0f), Vector2f(220f, 40f), Vector2f(220f, -40f)).forEach {
            engine.addProjectile(StandInMissile("m", null, null, 100f, DamageType.HIGH_EXPLOSIVE).apply { owner = 1; location.set(it) })
        }
        val danger = Vector2f(200f, 0f)
        ship.systemAI.advance(0.1f, danger, null, null)
        // With the 180-degree front shield up and facing them, the missiles are covered and the AI
        // leaves the system idle.
        assertEquals(SystemState.IDLE, ship.system.state)
        ship.shield.forceFacing(180f)
        ship.systemAI.advance(0.1f, danger, null, null)
        // Turning the shield to 180 uncovers the missiles, so the same call starts the system into
        // IN.
        assertEquals(SystemState.IN, ship.system.state)
    }
}
