/*
 * Runs the burst flow ship system twice, each time on a fresh battle with a different stats
 * script, and prints the ship's stats, weapon timers and effects at set moments. burstFlowRun
 * builds the ship through burstFlowShip, makes it the player's ship and starts the system. It then
 * steps frames by hand until the system is ACTIVE, through one beam-firing frame, and on until the
 * active phase ends. Each frame also collects afterimage snapshots, read by reflection from
 * layered renderers, and counts the frames in which the beam's one-frame no-fire flag was set.
 */
package example

import cn.zaldatro.astd.combat.shipsystems.BurstFlowSystemStats
import cn.zaldatro.astd.combat.shipsystems.StarfallBurstFlowSystemStats
import cn.zaldatro.astd.renderer.boxutil.pool.PooledCombatVfx
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType
import com.fs.starfarer.api.plugins.ShipSystemStatsScript
import java.util.Collections
import java.util.IdentityHashMap
import standin.StandInBeamWeaponSpec
import standin.StandInBounds
import standin.StandInEngine
import standin.StandInHullSpec
import standin.StandInProjectileWeaponSpec
import standin.StandInShip
import standin.StandInSprite
import standin.StandInSystem
import standin.StandInWeapon

/** The player's ship with the burst flow system, STARFALL then ORIGINAL: two projectile weapons and a burst beam. */
fun burstFlow() {
    loadMod()
    // STARFALL runs first; each run calls newBattle, so the second script gets a new engine and a
    // new ship, not the state the first left behind.
    burstFlowRun("STARFALL", StarfallBurstFlowSystemStats())
    burstFlowRun("ORIGINAL", BurstFlowSystemStats())
}

/** The burst flow ship, moving at 100 su/s; [setup] adds its system. */
fun StandInEngine.burstFlowShip(script: ShipSystemStatsScript): StandInShip = ship("flow", "astd_xc_001") {
    (variant.hullSpec as StandInHullSpec).spriteName = "graphics/ships/astd_xc_001.png"
    sprite = StandInSprite("graphics/ships/astd_xc_001.png", 0)
    // Outline points as x, y pairs: six points from the nose at (60, 0) round through (20, 25) and
    // (-40, 20) to the tail at (-50, 0) and back along the mirrored side.
    exactBounds = StandInBounds.of(60f, 0f, 20f, 25f, -40f, 20f, -50f, 0f, -40f, -20f, 20f, -25f)
    velocity.set(100f, 0f)
    // Charge-up, active and charge-down lengths in seconds; the loops in burstFlowRun wait for
    // state changes rather than counting frames, so changing these keeps the printed moments
    // aligned.
    system = StandInSystem("astd_burst_flow", this, script).apply { chargeUp = 0.25f; active = 1.5f; chargeDown = 0.25f }
    weapons += StandInWeapon("cannon", this, WeaponType.BALLISTIC, 100f, DamageType.KINETIC).apply {
        spec = StandInProjectileWeaponSpec("cannon", 1f, 1, 0f); refireDelay = 1f
    }
    weapons += StandInWeapon("burst_gun", this, WeaponType.ENERGY, 50f, DamageType.ENERGY).apply {
        spec = StandInProjectileWeaponSpec("burst_gun", 2f, 3, 0.1f); refireDelay = 2f
    }
    weapons += StandInWeapon("burst_beam", this, WeaponType.ENERGY, 300f, DamageType.ENERGY).apply {
        // The beam starts idle with 1.2 s of burst fire left and a 2.3 s cooldown; burstFlowRun
        // puts it back to these values after its single firing frame.
        spec = StandInBeamWeaponSpec("burst_beam", 0.2f, 1f, 0.3f, 2f); beam = true; burstBeam = true
        cooldown = 2.3f; burstFireTimeRemaining = 1.2f
    }
}

private fun burstFlowRun(label: String, script: ShipSystemStatsScript) {
    println("--- $label")
    val engine = newBattle()
    val ship = engine.burstFlowShip(script)
    engine.playerShip = ship
    // Destructuring follows the order the weapons were added in burstFlowShip: cannon, burst gun,
    // beam; reordering those additions swaps the names here.
    val (cannon, gun, beam) = ship.weapons.map { it as StandInWeapon }
    // Identity set: each snapshot object counts once however many frames it stays in a renderer's
    // list, and two equal but distinct snapshots count twice.
    val afterimages = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
    var blocked = 0
    fun frame() {
        engine.advance(1f / 60f)
        // The renderer is matched by class name and its snapshots field read by reflection; a
        // renamed class leaves the set empty, and a renamed field makes getDeclaredField throw.
        engine.layeredPlugins.filter { it.javaClass.name.endsWith("ASTDAfterimageEffect\$Renderer") }.forEach {
            afterimages.addAll((it.javaClass.getDeclaredField("snapshots").apply { isAccessible = true }.get(it) as List<*>).filterNotNull())
        }
        // Counted before the reset below, so blocked is the number of frames in which advance left
        // the flag set.
        if (beam.forceNoFireOneFrame) blocked++
        beam.forceNoFireOneFrame = false // the host's one-frame flag
    }
    fun show(moment: String) {
        val s = ship.stats
        println("$moment: time=${s.timeMult.modifiedValue} accel=${s.acceleration.modifiedValue} decel=${s.deceleration.modifiedValue}" +
            " turn=${s.maxTurnRate.modifiedValue}/${s.turnAcceleration.modifiedValue} dissipation=${s.fluxDissipation.modifiedValue}" +
            " ammoRegen=${s.ballisticAmmoRegenMult.modifiedValue}/${s.energyAmmoRegenMult.modifiedValue}/${s.missileAmmoRegenMult.modifiedValue}" +
            " engineTime=%.3f jitterShields=${ship.jitterShields}".format(engine.timeMult.modifiedValue))
        val b = beam.spec as StandInBeamWeaponSpec
        println("  cannon refire=%.2f cooldown=%.3f; burst_gun refire=%.2f cooldown=%.3f; burst_beam chargedown=%.3f burstCooldown=%.3f cooldown=%.3f"
            .format(cannon.refireDelay, cannon.cooldownRemaining, gun.refireDelay, gun.cooldownRemaining, b.chargedownTime,
                b.burstCooldown, beam.cooldownRemaining))
    }
    cannon.cooldownRemaining = 0.5f // half-way through its 1 s refire
    gun.inBurst = true // firing a burst when the system starts
    show("before")
    ship.useSystem()
    // Steps whole frames until charge-up ends, so the velocity printed next is from the first
    // frame in ACTIVE.
    while (ship.system!!.state != SystemState.ACTIVE) frame()
    println("first ACTIVE frame: velocity=${ship.velocity}")
    show("  at activation")
    frame()
    println("second ACTIVE frame: velocity=${ship.velocity}")
    // From here the burst gun is idle with a 2 s cooldown, and the beam is put mid-burst at full
    // charge for exactly one frame.
    gun.inBurst = false
    gun.cooldownRemaining = 2f
    beam.firing = true; beam.chargeLevel = 1f; beam.burstFireTimeRemaining = 0.6f
    frame()
    beam.firing = false; beam.chargeLevel = 0f; beam.burstFireTimeRemaining = 1.2f; beam.cooldownRemaining = beam.cooldown
    // 30 frames at 1/60 s is 0.5 s, the time the label in the next show refers to since the beam's
    // burst ended.
    repeat(30) { frame() }
    show("during (burst gun's burst over, beam burst over 0.5 s ago; beam blocked $blocked frames)")
    // Runs out the rest of the active phase, so the next show reports the first state after
    // ACTIVE.
    while (ship.system!!.state == SystemState.ACTIVE) frame()
    show("after (${ship.system!!.state})")
    // Sums the spawn counts of every sprite pool plugin still registered on the engine after the
    // run.
    val shards = engine.layeredPlugins.filterIsInstance<PooledCombatVfx.SpritePool>().sumOf { it.spawned }
    println("afterimages spawned=${afterimages.size} wake shards spawned=$shards")
}
