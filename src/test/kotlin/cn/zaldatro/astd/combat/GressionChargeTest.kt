/*
 * Tests the gression charge system: how its AI picks a target, the ACTIVE stat boost and forced
 * heading, the ram's single impact and early end, the cone push's damage and cleanup, and the full
 * reset done by unapply. Every ship from charger has radius 60, a 3 s active phase and the one
 * shared GressionChargeSystemStats script, while enemies get radius 80.
 */
package cn.zaldatro.astd.combat

import cn.zaldatro.astd.api.combat.ConeImpactSpec
import cn.zaldatro.astd.combat.shipsystems.GressionChargeSystemAI
import cn.zaldatro.astd.combat.shipsystems.GressionChargeSystemStats
import cn.zaldatro.astd.combat.shipsystems.GressionImpactPush
import cn.zaldatro.astd.renderer.shader.base.ShaderEffectLayer
import cn.zaldatro.astd.renderer.shader.runtime.CombatShaderRuntime
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState
import example.newBattle
import example.run
import example.ship
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.lwjgl.util.vector.Vector2f
import standin.StandInSettings
import standin.StandInShip
import standin.StandInSystem

class GressionChargeTest {
    /**
     * Kotlin runs init blocks and property initialisers in declaration order, so the settings are
     * in place before newBattle runs.
     */
    init {
        Global.setSettings(StandInSettings())
    }

    private val engine = newBattle()
    private val script = GressionChargeSystemStats()

    private fun charger(facing: Float = 0f, ai: Boolean = false) = engine.ship("charger", facing = facing) {
        collisionRadius = 60f
        system = StandInSystem("astd_gression_charge", this, script).apply { active = 3f }
        if (ai) systemAI = GressionChargeSystemAI()
    }

    private fun enemy(id: String, x: Float, y: Float = 0f) = engine.ship(id, owner = 1, x = x, y = y) { collisionRadius = 80f }

    @Test
    fun `the AI fires for a target within sprint reach ahead and not for one behind`() {
        val ship = charger(ai = true)
        // The charger faces 0, so an enemy at −700 is straight behind it.
        val behind = enemy("behind", -700f)
        engine.run(1f)
        assertEquals(SystemState.IDLE, ship.system.state)
        // Moving the same enemy to 700 ahead brings it within reach, and the AI fires.
        behind.location.set(700f, 0f)
        engine.run(0.6f)
        assertNotEquals(SystemState.IDLE, ship.system.state)
    }

    @Test
    fun `during ACTIVE the stats are raised and the ship is held at full speed along its facing`() {
        val ship = charger(facing = 90f)
        // The starting velocity (50, 50) points off the facing, so the test can see it replaced.
        ship.velocity.set(50f, 50f)
        ship.useSystem()
        engine.run(0.6f)
        assertEquals(SystemState.ACTIVE, ship.system.state)
        // Compared with the base values the unapply test restores (200, 100, 40, 1000), ACTIVE
        // triples speed, acceleration and mass, cuts turn rate to a fifth, and halves hull damage
        // taken.
        assertEquals(600f, ship.maxSpeed, 0.01f)
        assertEquals(300f, ship.stats.acceleration.modifiedValue, 0.01f)
        assertEquals(8f, ship.stats.maxTurnRate.modifiedValue, 0.01f)
        assertEquals(0.5f, ship.stats.hullDamageTakenMult.modifiedValue, 0.001f)
        assertEquals(3000f, ship.mass)
        assertEquals(0f, ship.velocity.x, 0.01f)
        // Velocity is exactly (0, 600): full speed along facing 90, with the sideways part
        // removed.
        assertEquals(600f, ship.velocity.y, 0.01f)
    }

    @Test
    fun `a ram on a non-phased enemy resolves the impact once and ends the system early`() {
        val ship = charger()
        enemy("target", 700f)
        ship.useSystem()
        val runtime = CombatShaderRuntime.ensure(engine)
        val waves = HashSet<Any>()
        // Each frame collects the handle of every live impact wave on the above-ships layer, and
        // the set keeps one entry per distinct wave.
        engine.run(1.5f) { runtime.live(ShaderEffectLayer.AboveShips).filter { it.handle.key.value == "gression_impact_wave" }.forEach { waves += it.handle } }
        // At 1.5 s the system is in OUT, well before its 3 s active time would end, so the ram cut
        // it short.
        assertEquals(SystemState.OUT, ship.system.state)
        engine.run(3f) { runtime.live(ShaderEffectLayer.AboveShips).filter { it.handle.key.value == "gression_impact_wave" }.forEach { waves += it.handle } }
        // Another 3 s of frames must add no new wave handle.
        assertEquals(1, waves.size)
        // Exactly one 1000-damage hull hit from the charger.
        assertEquals(1, engine.hits.count { it.source === ship && it.damageToHull == 1000f })
    }

    @Test
    fun `the cone damages a ship inside it and not one outside it`() {
        val ship = charger()
        val inside = enemy("inside", 300f, 100f)
        // Seen from the cone's apex at (60, 0), inside lies about 23 degrees off the x axis at 260
        // away, and outside about 82 degrees off.
        val outside = enemy("outside", 100f, 300f)
        val spec = ConeImpactSpec(Vector2f(60f, 0f), Vector2f(1f, 0f), 30f, 450f, 1000f, DamageType.ENERGY, ship, 0,
            { true }, hitShips = true, hitMissiles = true, hitAsteroids = true)
        GressionImpactPush.spawn(engine, ship, spec)
        engine.run(1f)
        // 5000 minus the spec's 1000 damage.
        assertEquals(4000f, inside.hitpoints)
        assertTrue(inside.velocity.x > 0f)
        assertEquals(5000f, outside.hitpoints)
        // The push removes itself from the engine's plugins within the second.
        assertTrue(engine.plugins.isEmpty())
    }

    @Test
    fun `after unapply the stats, the mass and the listeners are as before`() {
        val ship: StandInShip = charger()
        ship.useSystem()
        engine.run(0.6f)
        // unapply is called on the shared script directly, with the system's stats id, while the
        // system is still ACTIVE.
        script.unapply(ship.stats, ship.system.statsId())
        assertEquals(200f, ship.maxSpeed)
        assertEquals(100f, ship.stats.acceleration.modifiedValue)
        assertEquals(40f, ship.stats.maxTurnRate.modifiedValue)
        assertEquals(1f, ship.stats.empDamageTakenMult.modifiedValue)
        assertEquals(1000f, ship.mass)
        // Listeners added during ACTIVE are removed too.
        assertTrue(ship.listeners.isEmpty())
    }
}
