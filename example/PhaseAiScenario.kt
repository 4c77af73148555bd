/*
 * Scripts two runs of the gravity phase cloak AI and prints a trace of what it does. mountGun and
 * phaseShip build the ships, and phaseAi drives the battle. In phaseAi, fire spawns enemy shells
 * and runFor advances the engine while watch prints a line whenever the cloak state, AI flags,
 * hull, hard flux or venting change, or new commands appear. watch, fire and runFor share the vars
 * engine, ship, last, seen and clock, so the second run reassigns all of them before it runs.
 */
package example

import cn.zaldatro.astd.combat.shipsystems.GravityPhaseCloakAI
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShipCommand
import com.fs.starfarer.api.combat.WeaponAPI
import org.json.JSONObject
import org.lwjgl.util.vector.Vector2f
import standin.StandInEngine
import standin.StandInMissile
import standin.StandInProjectileSpec
import standin.StandInSettings
import standin.StandInShip
import standin.StandInSystem
import standin.StandInWeapon
import standin.StandInWeaponSpec

/** A weapon as the game mounts it from its spec. */
fun StandInShip.mountGun(id: String, damage: Float, range: Float, angle: Float, dps: Float): StandInWeapon {
    val weapon = StandInWeapon(id, this, WeaponAPI.WeaponType.BALLISTIC, damage, DamageType.KINETIC)
    // The spec's derived burst damage repeats the damage passed to the constructor, so the weapon
    // and its spec agree; dps comes only from the argument.
    weapon.spec = StandInWeaponSpec(id).apply { derived.burstDamage = damage; derived.dps = dps }
    weapon.range = range
    weapon.currAngle = angle
    weapon.arc = 30f
    // Registering the weapon in the ship's list is what makes it part of the ship, not just an
    // object holding a reference to it.
    weapons.add(weapon)
    return weapon
}

/** A phase ship as the game builds it: a toggled phase cloak whose AI script is GravityPhaseCloakAI, a ship system, a gun. */
fun StandInEngine.phaseShip(x: Float = 0f, setup: StandInShip.() -> Unit = {}): StandInShip =
    ship("gravity", "astd_gravity_phase", owner = 0, x = x) {
        // A toggled cloak stays in its state until the same command is given again, which the
        // second run relies on when the pilot's single toggle puts the ship in phase.
        phaseCloak = StandInSystem("phasecloak", this, null).apply {
            toggle = true; chargeUp = 0.3f; chargeDown = 0.3f; cooldown = 1f
        }
        system = StandInSystem("astd_gravity_system", this, null)
        systemAI = GravityPhaseCloakAI()
        mountGun("astd_gravity_gun", 100f, 800f, 0f, 200f)
        // setup runs last, so a caller's block can override anything set above, as phaseAi does
        // with shipTarget.
        setup()
    }

/**
 * A phase ship with its phase AI; an enemy 1200 su ahead fires volleys of shells at it, then a payload missile.
 * Then the same ship in phase with high hard flux and no enemy near.
 */
fun phaseAi() {
    val settings = StandInSettings()
    // Registered before loadMod under the id that the payload missile's spec names further down.
    settings.weaponSpecs["mirv_warhead"] = StandInWeaponSpec("mirv_warhead").apply { derived.burstDamage = 1200f }
    loadMod(settings)

    var engine = newBattle()
    // Facing 180 points the enemy back along the x axis toward the phase ship at the origin, 1200
    // su away.
    val enemy = engine.ship("enemy", "enemy_hull", owner = 1, x = 1200f, facing = 180f)
    val gun = enemy.mountGun("heavy_gun", 150f, 1500f, 180f, 300f)
    var ship = engine.phaseShip { shipTarget = enemy }

    var last = ""
    var seen = 0
    var clock = 0f
    fun watch(t: Float) {
        val now = "cloak=${ship.phaseCloak.state} flags=${ship.aiFlags} hull=${ship.hitpoints.toInt()} " +
            "hardFlux=${"%.2f".format(ship.hardFluxLevel)} venting=${ship.flux.isVenting}"
        // Takes only the commands added since the last call, before seen moves past them: with 2
        // already seen and 3 now, drop(2) yields just the third.
        val given = ship.commandsGiven.drop(seen)
        seen = ship.commandsGiven.size
        if (now != last || given.isNotEmpty()) {
            // t is the time inside the current run and clock the time before it, so 0.5 s into the
            // third runFor (clock 5) prints t=5.50.
            println("t=${"%.2f".format(clock + t)} $now" + if (given.isEmpty()) "" else " commands=$given")
            last = now
        }
    }
    fun fire(count: Int) {
        println("t=${"%.2f".format(clock)} enemy fires $count shells of ${gun.damage.damage.toInt()}")
        repeat(count) { i ->
            engine.spawnProjectile(enemy, gun, "heavy_gun_shot", Vector2f(gun.location.x, gun.location.y + i * 8f), 180f, null)
        }
    }
    fun runFor(seconds: Float) {
        engine.run(seconds) { watch(it) }
        // clock moves only after the run, so watch adds t to the time at which this run began.
        clock += seconds
    }

    runFor(1f)
    fire(4)
    runFor(4f)
    fire(4)
    runFor(4f)
    println("t=${"%.2f".format(clock)} enemy launches a payload missile (mirv_warhead, trigger 600 su)")
    val missile = StandInMissile("mirv_missile", enemy, null, 200f, DamageType.HIGH_EXPLOSIVE)
    missile.spec = StandInProjectileSpec("mirv_missile", JSONObject("""{"payloadWeaponId":"mirv_warhead","triggerDistance":[400,600,500]}"""))
    // The missile starts 1100 su from the phase ship at the origin and closes at 400 su/s, so it
    // is 600 su away after 1.25 s of the 4 s run.
    missile.location.set(1100f, 0f)
    missile.velocity.set(-400f, 0f)
    missile.range = 1500f
    engine.addProjectile(missile)
    runFor(4f)
    // Identity comparison counts only hits on this ship.
    println("hits on ${ship.name}: ${engine.hits.count { it.target === ship }}; commands given: ${ship.commandsGiven}")

    println("-- the same ship in phase, hard flux 0.70, no enemy near")
    engine = newBattle()
    // Reassigning ship also redirects watch, whose closure reads the var rather than the first
    // ship.
    ship = engine.phaseShip()
    ship.flux.setHardFlux(0.7f * ship.flux.maxFlux)
    // The pilot's toggle is the first entry in commandsGiven, which is why seen is set past it
    // below and the final print drops one entry.
    ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0)
    // With last empty, the first frame of the new run always prints.
    last = ""
    clock = 0f
    println("t=0.00 ordered into phase by its pilot; cloak=${ship.phaseCloak.state}")
    seen = ship.commandsGiven.size
    runFor(3f)
    println("commands given by the AI: ${ship.commandsGiven.drop(1)}")
}
