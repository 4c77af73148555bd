/*
 * Runs three weapon effects in a simulated battle and checks what they do to the fight. Each test
 * builds a battle from the `newBattle` and `ship` helpers, arms a shooter with a `StandInWeapon`,
 * and then either starts the effect by hand or lets `engine.run` and `engine.advance` step time.
 * It then checks the hits recorded, the engine's custom data, the target's flux, or the weapon's
 * range. `load` resets the static state these effects read before each test.
 */
package cn.zaldatro.astd.combat.effect

import cn.zaldatro.astd.combat.effect.arc.cuifeng.CuifengTorpedoOnHitEffect
import cn.zaldatro.astd.combat.effect.arc.eda.ElectricDriveAcceleratorRangeEffect
import cn.zaldatro.astd.combat.effect.arc.sevenstars.SevenStarsOnFireEffect
import cn.zaldatro.astd.gameSettings
import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShieldAPI
import com.fs.starfarer.api.combat.WeaponAPI
import example.newBattle
import example.run
import example.ship
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.StandInEngine
import standin.StandInProjectile
import standin.StandInShield
import standin.StandInSoundPlayer
import standin.StandInWeapon

class WeaponsTest {
    @BeforeEach
    fun load() {
        // `Global` keeps settings and the sound player in static fields, so they are set again
        // before every test. A value left there by another test class cannot then carry over.
        Global.setSettings(gameSettings())
        Global.setSoundPlayer(StandInSoundPlayer())
        // This is a static field as well, so it is given the same value before each test.
        DifficultyTuningImpl.playerFixedScale = 2f
    }

    /**
     * `onFire` is called directly on a freshly spawned round instead of waiting for the engine to
     * fire the weapon. Whatever the effect does is therefore started at once. `first` throws if no
     * ship has the id "shooter", so each caller must create that ship first.
     */
    private fun fireSevenStars(engine: StandInEngine, damage: Float) {
        val shooter = engine.ships.first { it.id == "shooter" }
        val weapon = StandInWeapon("astd_seven_stars", shooter, WeaponAPI.WeaponType.ENERGY, damage, DamageType.ENERGY)
        val round = engine.spawnProjectile(shooter, weapon, weapon.id, weapon.location, 0f, null) as StandInProjectile
        SevenStarsOnFireEffect().onFire(round, weapon, engine)
    }

    @Test
    fun `seven stars jumps at most seven times, striking only hostiles in jump range`() {
        val engine = newBattle()
        engine.ship("shooter")
        // Two hostiles stand within a few hundred units of the shooter. The friend, at 200, is
        // closer than either, and "far" is hostile but 3000 away. A chain that hit by distance
        // alone, or that ignored owners, would reach the friend or "far".
        val near = listOf(engine.ship("a", owner = 1, x = 300f), engine.ship("b", owner = 1, x = 500f))
        engine.ship("friend", x = 200f)
        engine.ship("far", owner = 1, x = 3000f)
        fireSevenStars(engine, 300f)
        // Three seconds is far more time than seven jumps need. Getting exactly 7 hits afterwards
        // shows the chain stops at a cap and does not run out of time.
        engine.run(3f)
        assertEquals(7, engine.hits.size)
        assertTrue(engine.hits.all { it.target in near })
        assertEquals(7, engine.customData["astd_seven_stars_chain_jumps"])
    }

    @Test
    fun `a seven stars round with invalid damage deals none`() {
        val engine = newBattle()
        engine.ship("shooter")
        engine.ship("a", owner = 1, x = 300f)
        // Passing NaN as the damage tests the guard on invalid damage. The last assert also
        // requires that the effect leaves no plugin or projectile behind.
        fireSevenStars(engine, Float.NaN)
        engine.run(1f)
        assertEquals(0, engine.hits.size)
        assertTrue(engine.plugins.isEmpty() && engine.projectiles.isEmpty())
    }

    @Test
    fun `a cuifeng torpedo on a shield adds hard flux of the target's capacity`() {
        val engine = newBattle()
        val shooter = engine.ship("shooter")
        val target = engine.ship("target", owner = 1, x = 300f) {
            // The shield is turned to face 180 degrees and switched on, so the torpedo coming from
            // the shooter's side strikes the shield and not the hull.
            shield = StandInShield(this, ShieldAPI.ShieldType.FRONT, 180f).apply { forceFacing(180f); toggleOn() }
        }
        val launcher = StandInWeapon("astd_cuifeng_torpedo", shooter, WeaponAPI.WeaponType.MISSILE, 1000f, DamageType.HIGH_EXPLOSIVE)
        val torpedo = engine.spawnProjectile(shooter, launcher, launcher.id, launcher.location, 0f, null) as StandInProjectile
        torpedo.onHitEffect = CuifengTorpedoOnHitEffect()
        // One second lets the torpedo cross the 300 units to the target and hit it.
        engine.run(1f)
        // 1000 from the hit on the shield, then 8% of 5000 capacity.
        assertEquals(1400f, target.flux.hardFlux, 0.01f)
    }

    @Test
    fun `the accelerator's range grows with flux once the ship carries it`() {
        val engine = newBattle()
        val ship = engine.ship("ship")
        val weapon = StandInWeapon("astd_electric_drive_accelerator", ship, WeaponAPI.WeaponType.ENERGY, 200f, DamageType.ENERGY)
            .apply { spec = Global.getSettings().getWeaponSpec(id); everyFrameEffect = ElectricDriveAcceleratorRangeEffect() }
        ship.weapons.add(weapon)
        // One short step lets the every-frame effect run once on the ship that carries the weapon.
        engine.advance(0.1f)
        assertEquals(600f, weapon.getRange())
        ship.flux.setCurrFlux(4000f)
        // No further `advance` comes before this check. The 160 extra range at 4000 flux must
        // therefore show up as soon as the range is read, not only after the next frame.
        assertEquals(760f, weapon.getRange(), 0.01f)
    }
}
