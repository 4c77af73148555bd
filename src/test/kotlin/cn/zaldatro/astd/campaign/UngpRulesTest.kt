/*
 * Runs each UNGP rule in a battle at the GAMMA and OMEGA tiers and checks the numbers it produces.
 * battle installs fresh settings and a RulesModCombatPlugin holding just the loaded rule, so every
 * call gets its own engine and only that rule acts. Each test then builds ships, advances time and
 * reads hits, weapon ranges, ammo or stats.
 */
package cn.zaldatro.astd.campaign

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShieldAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ShipCommand
import com.fs.starfarer.api.combat.WeaponAPI
import example.RulesModCombatPlugin
import example.loadRule
import example.newBattle
import example.run
import example.ship
import example.weapon
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.lwjgl.util.vector.Vector2f
import standin.*
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings.Difficulty

class UngpRulesTest {
    private fun battle(rule: String, tier: Difficulty) = newBattle().apply {
        Global.setSettings(StandInSettings())
        addPlugin(RulesModCombatPlugin(listOf(loadRule(rule, tier))))
    }

    private fun shieldDamage(tier: Difficulty, amount: Float): Float {
        val engine = battle("UngpArmoredShieldRule", tier)
        val enemy = engine.ship("e", owner = 1) { shield = StandInShield(this, ShieldAPI.ShieldType.OMNI, 360f).apply { toggleOn() } }
        // One frame passes before the hit, so the rule has already advanced with the ship in play.
        engine.advance(0.1f)
        engine.applyDamage(enemy, Vector2f(), amount, DamageType.ENERGY, 0f, false, false, null)
        return engine.hits.last().damageToShields
    }

    @Test
    fun `armoured shield cuts damage above the threshold by tier, and below it only the armour reduction acts`() {
        // The expected values split into a cut (1500 to 1450 at GAMMA, 1300 at OMEGA) times a
        // factor of 1500/(1500 + 20) at GAMMA or 1500/(1500 + 80) at OMEGA. At 500 only the
        // 500/520 factor remains.
        assertEquals(1450f * 1500f / 1520f, shieldDamage(Difficulty.GAMMA, 1500f), 0.01f)
        assertEquals(1300f * 1500f / 1580f, shieldDamage(Difficulty.OMEGA, 1500f), 0.01f)
        assertEquals(500f * 500f / 520f, shieldDamage(Difficulty.GAMMA, 500f), 0.01f)
    }

    @Test
    fun `doctrine raises short ranges once per ship, by tier, never past the threshold`() {
        fun ranges(tier: Difficulty): List<Float> {
            val engine = battle("UngpBalancedDoctrineRule", tier)
            val enemy = engine.ship("e", owner = 1) {
                weapon("a", WeaponAPI.WeaponType.BALLISTIC, 400f)
                weapon("b", WeaponAPI.WeaponType.ENERGY, 550f)
                weapon("m", WeaponAPI.WeaponType.MISSILE, 300f)
            }
            // A second of frames passes, yet each range rises by one step only, so the raise is
            // not repeated per frame.
            engine.run(1f, 0.1f)
            return enemy.weapons.map { it.spec.maxRange }
        }
        // Ballistic 400 gains 100 at GAMMA and 250 at OMEGA. Energy 550 is left alone at GAMMA but
        // gains 250 at OMEGA. The missile is never changed.
        assertEquals(listOf(500f, 550f, 300f), ranges(Difficulty.GAMMA))
        assertEquals(listOf(650f, 800f, 300f), ranges(Difficulty.OMEGA))
    }

    @Test
    fun `saturation refills a share of max ammo every 30 s by tier, at least one round`() {
        fun ammo(tier: Difficulty): List<Int> {
            val engine = battle("UngpSaturationStrikeRule", tier)
            val enemy = engine.ship("e", owner = 1) {
                weapon("rack", WeaponAPI.WeaponType.MISSILE, maxAmmo = 20)
                weapon("pod", WeaponAPI.WeaponType.MISSILE, maxAmmo = 3)
            }
            // 31 seconds covers one 30 s refill and not a second one.
            engine.run(31f, 0.1f)
            return enemy.weapons.map { it.ammo }
        }
        // A max of 20 refills 4 at GAMMA (20%) and 10 at OMEGA (50%). A max of 3 would give 0.6
        // and 1.5, and both end as 1 under the one-round floor and rounding down.
        assertEquals(listOf(4, 1), ammo(Difficulty.GAMMA))
        assertEquals(listOf(10, 1), ammo(Difficulty.OMEGA))
    }

    @Test
    fun `echo buffs same-side survivors in its radius by tier and skips those out of it`() {
        fun capacities(tier: Difficulty): List<Float> {
            val engine = battle("UngpConjugateEchoRule", tier)
            val dead = engine.ship("d", owner = 1)
            val near = engine.ship("n", owner = 1, x = 450f)
            val far = engine.ship("f", owner = 1, x = 900f)
            engine.advance(0.1f)
            // The dead ship is at the origin, so near is 450 away and far is 900.
            dead.destroy()
            engine.run(0.5f, 0.1f)
            return listOf(near, far).map { it.stats.fluxCapacity.modifiedValue }
        }
        // Base capacity is 5000. near gains 100 (2%) at GAMMA and 400 (8%) at OMEGA, while far is
        // out of the radius and gains nothing.
        assertArrayEquals(floatArrayOf(5100f, 5000f), capacities(Difficulty.GAMMA).toFloatArray(), 0.01f)
        assertArrayEquals(floatArrayOf(5400f, 5000f), capacities(Difficulty.OMEGA).toFloatArray(), 0.01f)
    }

    @Test
    fun `shockwave hits by tier on leaving phase and not again within its cooldown`() {
        fun hullLost(tier: Difficulty): List<Float> {
            val engine = battle("UngpPhaseShockwaveRule", tier)
            val phaser = engine.ship("p", owner = 0) {
                (variant.hullSpec as StandInHullSpec).phase = true
                phaseCloak = StandInSystem("cloak", this, null).apply { toggle = true; chargeUp = 0.2f; chargeDown = 0.2f; cooldown = 0.5f }
            }
            val enemy = engine.ship("e", owner = 1, x = 200f)
            return (1..2).map {
                // Each round toggles the cloak on, runs a second, toggles it off and runs a
                // second, so each round leaves phase once.
                repeat(2) { phaser.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0); engine.run(1f, 0.1f) }
                enemy.maxHitpoints - enemy.hitpoints
            }
        }
        // The totals are cumulative. 300 both times means the second exit, about two seconds after
        // the first, falls inside the cooldown and deals nothing. OMEGA doubles the hit to 600.
        assertEquals(listOf(300f, 300f), hullLost(Difficulty.GAMMA))
        assertEquals(listOf(600f, 600f), hullLost(Difficulty.OMEGA))
    }
}
