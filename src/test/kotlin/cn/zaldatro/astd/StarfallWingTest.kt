/*
 * Exercises the Starfall Wing chain. Firing replaces the round with a guided shuttle whose type
 * depends on the target. The shuttle steers within a turn rate. A hit deals the shuttle's damage
 * plus its type's effect, and the landing sets off a blast that falls off with distance. battle
 * runs before every test, installing settings filled by starfallWingData, a sound player and a new
 * engine, so no state carries between tests. Shot state lives in the projectile's custom data
 * under astd_starfall_wing_shot_state, and the shuttle helper writes that entry directly instead
 * of going through a launch.
 */
package cn.zaldatro.astd

import cn.zaldatro.astd.combat.effect.arc.starfallwing.StarfallWingSelection
import cn.zaldatro.astd.combat.effect.arc.starfallwing.StarfallWingShot
import cn.zaldatro.astd.combat.effect.arc.starfallwing.StarfallWingShotOnHitEffect
import cn.zaldatro.astd.combat.effect.arc.starfallwing.StarfallWingTuning.ShuttleType
import cn.zaldatro.astd.combat.hullmods.arc.ImaginaryCharge
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.ShieldAPI
import example.mountStarfallWing
import example.newBattle
import example.ship
import example.starfallWingData
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.lwjgl.util.vector.Vector2f
import standin.*

class StarfallWingTest {
    private lateinit var engine: StandInEngine

    @BeforeEach
    fun battle() {
        Global.setSettings(StandInSettings().also(::starfallWingData))
        Global.setSoundPlayer(StandInSoundPlayer())
        engine = newBattle()
    }

    /** A shuttle from the launcher spec, as the on-fire effect spawns it, with a shot of power 1. */
    private fun shuttle(type: ShuttleType, x: Float) =
        (engine.spawnProjectile(engine.ships.first(), null, "astd_starfall_wing_shuttle_launcher", Vector2f(x, 0f), 0f, null)
            as StandInProjectile).apply { customData["astd_starfall_wing_shot_state"] = StarfallWingShot(type, 1f, 600f, 1200f, 0f) }

    @Test
    fun `the round is replaced by one shuttle of the type the target calls for`() {
        // The weapon is only known inside the ship's setup block, hence lateinit.
        lateinit var weapon: StandInWeapon
        val ship = engine.ship("a", owner = 0) { weapon = mountStarfallWing() }
        // 50 charge is stored first. The 45 left after firing shows that one shuttle costs 5.
        ImaginaryCharge.of(ship).add(50f)
        val enemy = engine.ship("e", owner = 1, x = 800f) {
            shield = StandInShield(this, ShieldAPI.ShieldType.OMNI, 360f).apply { toggleOn() }
        }
        ship.shipTarget = enemy
        val round = engine.fire(weapon)
        // fire returns the round it created. The round is already out of play because the on-fire
        // effect replaced it.
        assertFalse(engine.isEntityInPlay(round))
        // single also proves that exactly one shuttle was spawned.
        val shuttle = engine.projectiles.single()
        val shot = shuttle.customData["astd_starfall_wing_shot_state"] as StarfallWingShot
        assertEquals("astd_starfall_wing_shuttle", shuttle.projectileSpecId)
        assertSame(enemy, shot.target)
        assertEquals(shot.type.damageType, shuttle.damageType)
        // The shuttle's damage is 200 scaled by its type's damage factor and the shot's power.
        assertEquals(200f * shot.type.damageFactor * shot.power, shuttle.damageAmount, 0.01f)
        assertEquals(45f, ImaginaryCharge.of(ship).charge, 0.01f)
        // The same roll gives gold for a shielded ship, red for a bare one, purple for a fighter.
        assertEquals(ShuttleType.GOLD, StarfallWingSelection.choose(0.6f, true, false, true))
        // Only the last flag differs from the gold call, so that flag is the one a shield sets.
        assertEquals(ShuttleType.RED, StarfallWingSelection.choose(0.6f, true, false, false))
        assertEquals(ShuttleType.PURPLE, StarfallWingSelection.choose(0.6f, true, true, false))
    }

    @Test
    fun `the guidance turns a shuttle toward its target within its turn rate`() {
        lateinit var weapon: StandInWeapon
        val ship = engine.ship("a", owner = 0) { weapon = mountStarfallWing() }
        // The target sits straight up, at 90 degrees, while the shuttle leaves facing 0.
        ship.shipTarget = engine.ship("e", owner = 1, y = 700f)
        engine.fire(weapon)
        val shuttle = engine.projectiles.single()
        // One 1/60 s frame allows only 240/60 = 4 degrees, far short of the 90 needed, so the turn
        // cap sets the facing.
        engine.advance(1f / 60f)
        assertEquals(4f, shuttle.facing, 0.01f) // 240 degrees a second, toward the target at 90
        val speed = (shuttle.customData["astd_starfall_wing_shot_state"] as StarfallWingShot).speed
        // Steering keeps the velocity's length at the shot's speed.
        assertEquals(speed, shuttle.velocity.length(), 0.1f)
    }

    @Test
    fun `a hit applies its type's effect once`() {
        // The firing side's ship is parked 1000 away, out of the blast.
        engine.ship("a", owner = 0, x = -1000f)
        val enemy = engine.ship("e", owner = 1)
        val shuttle = shuttle(ShuttleType.RED, -55f)
        // Spawned at x = −55 beside the enemy at the origin, the shuttle hits in the first frame.
        // That hit is the entry onHit receives.
        engine.advance(1f / 60f)
        // Hull starts at 5000. Its loss of 300 is the shuttle's 200 plus 100, which is 2% of 5000.
        // A second entry in hits, and no third, shows the effect landed once.
        StarfallWingShotOnHitEffect().onHit(shuttle, enemy, Vector2f(shuttle.location), false, engine.hits[0], engine)
        assertEquals(200f + 100f, 5000f - enemy.hitpoints, 0.01f) // the shuttle, then 2% of the max hull once
        assertEquals(2, engine.hits.size)
    }

    @Test
    fun `the blast damages a hostile inside its radius, less with distance, and never a friendly`() {
        engine.ship("a", owner = 0, x = -1000f)
        engine.ship("direct", owner = 1)
        val near = engine.ship("near", owner = 1, x = -50f, y = 110f)
        val farther = engine.ship("farther", owner = 1, x = -50f, y = -180f)
        val outside = engine.ship("outside", owner = 1, x = -260f)
        val friend = engine.ship("friend", owner = 0, x = -150f)
        shuttle(ShuttleType.RED, -55f)
        engine.advance(1f / 60f) // lands at (-50, 0): 200 damage over a 150 radius from each edge
        // With each ship's edge 50 inside its centre, near is 110 − 50 = 60 from the blast, so it
        // takes 200 × (1 − 60/150) = 120.
        assertEquals(120f, 5000f - near.hitpoints, 0.01f)
        // farther is 180 − 50 = 130 from the blast, so 20 of the 150 radius remains.
        assertEquals(200f * 20f / 150f, 5000f - farther.hitpoints, 0.01f)
        // outside is 210 from the blast and 160 from its edge, beyond 150.
        assertEquals(5000f, outside.hitpoints)
        // friend is only 100 away, well inside the radius, so it is spared only because it shares
        // the firing side.
        assertEquals(5000f, friend.hitpoints)
    }
}
