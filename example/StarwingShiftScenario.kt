/*
 * Runs the rift shift system and its AI through three situations on one ship and prints a trace.
 * frames advances the engine and compares the system state with lastState each frame. On each
 * change it prints the activation reason, the path recorded during ACTIVE, whether the shift state
 * is kept at cooldown, and the stats' status text. It also checks each entity's velocity against a
 * snapshot from the previous frame to report pushes, and it prints and clears the engine's hits.
 * why, path and lastState are shared vars that the main body resets between phases.
 */
package example

import cn.zaldatro.astd.combat.shipsystems.StarwingShiftSystemAI
import cn.zaldatro.astd.combat.shipsystems.StarwingShiftSystemStats
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState
import com.fs.starfarer.api.combat.WeaponAPI
import com.fs.starfarer.api.plugins.ShipSystemStatsScript
import org.lwjgl.util.vector.Vector2f
import standin.StandInEngine
import standin.StandInHullSpec
import standin.StandInMissile
import standin.StandInShip
import standin.StandInSprite
import standin.StandInSystem
import standin.StandInWeapon

/**
 * Coordinates are rounded to whole units for the trace.
 */
private fun Vector2f.fmt() = "(%.0f, %.0f)".format(x, y)

/**
 * A star-wing ship with the shift system and its AI, cruising east: an enemy missile salvo closes (dodge), then,
 * with the launcher gone, an enemy appears at long range (engage), then the ship turns away on high flux
 * (retreat). Prints each activation and its situation, the path during ACTIVE, the entities pushed and the
 * ships struck.
 */
fun starwingShift() {
    loadMod()
    val engine = newBattle()
    // The stats script is kept in its own val so its status text can be read directly in frames.
    val stats = StarwingShiftSystemStats()
    val wing = engine.ship("starwing", "astd_starwing", owner = 0, size = ShipAPI.HullSize.DESTROYER) {
        collisionRadius = 100f
        mass = 400f
        (hullSpec as StandInHullSpec).spriteName = "graphics/ships/astd_starwing.png"
        sprite = StandInSprite("graphics/ships/astd_starwing.png", 0)
        system = StandInSystem("astd_rift_shift", this, stats).apply {
            // A full use takes 1 s (0.25 in, 0.5 active, 0.25 out) followed by 3 s of cooldown.
            chargeUp = 0.25f; active = 0.5f; chargeDown = 0.25f; cooldown = 3f
        }
        systemAI = StarwingShiftSystemAI()
        weapons += StandInWeapon("astd_starfall_wing", this, WeaponAPI.WeaponType.ENERGY, 300f, DamageType.ENERGY)
            .apply { range = 1000f }
        velocity.set(150f, 0f)
    }
    val raider = engine.ship("raider", "raider", owner = 1, size = ShipAPI.HullSize.FRIGATE, x = 700f, y = 250f) {
        collisionRadius = 60f
        mass = 100f
    }
    repeat(3) { i ->
        engine.addProjectile(StandInMissile("salvo_$i", raider, null, 250f, DamageType.HIGH_EXPLOSIVE).apply {
            location.set(100f + i * 100f, 500f + i * 20f)
            // The missiles start at x = 100, 200, 300 with y = 500, 520, 540 and all move south at
            // 300 su/s, toward the starwing's path along y = 0.
            velocity.set(0f, -300f)
        })
    }
    println("starwing at ${wing.location.fmt()} moving ${wing.velocity.fmt()}; raider at ${raider.location.fmt()}; 3 missiles from the north at 300 su/s")

    var lastState = SystemState.IDLE
    var path = ArrayList<Vector2f>()
    var why = ""
    fun frames(seconds: Float) {
        // The snapshot is empty on the first frame, so nothing can be reported as pushed then.
        val before = HashMap<CombatEntityAPI, Vector2f>()
        engine.run(seconds) { t ->
            val state = wing.system.state
            if (state != lastState) {
                if (state == SystemState.IN) println("t=+%.2f s activation: %s".format(t, why))
                // The path print shows the first point, every 8th recorded frame after it, and
                // then where the ship ended.
                if (state == SystemState.OUT) println("  path during ACTIVE: ${path.first().fmt()} -> " +
                    path.filterIndexed { i, _ -> i > 0 && i % 8 == 0 }.joinToString(" -> ") { it.fmt() } +
                    " -> end ${wing.location.fmt()}, facing ${wing.facing}, exit velocity ${wing.velocity.fmt()}")
                if (state == SystemState.COOLDOWN) println("  cooldown; shift state kept: ${engine.customData.keys.any { it.startsWith("astd_starwing_shift_state") }}")
                // The system state is mapped to the stats script's state of the same name.
                val status = stats.getStatusData(0, ShipSystemStatsScript.State.valueOf(state.name), 1f)
                if (status != null) println("  status: ${status.text}")
                lastState = state
            }
            // The location is copied because the ship's vector keeps changing in place.
            if (state == SystemState.ACTIVE) path += Vector2f(wing.location)
            for ((e, v) in before) {
                if (e !== wing && (e.velocity.x != v.x || e.velocity.y != v.y)) {
                    println("  pushed $e at ${e.location.fmt()}: velocity ${v.fmt()} -> ${e.velocity.fmt()}")
                }
            }
            for (hit in engine.hits) {
                println("  struck ${hit.target}: ${"%.0f".format(hit.damageToHull)} hull, ${"%.0f".format(hit.damageToShields)} shield damage (from ${hit.source})")
            }
            // Clearing the hits each frame means each one is printed once.
            engine.hits.clear()
            before.clear()
            (engine.ships + engine.projectiles).forEach { before[it] = Vector2f(it.velocity) }
        }
    }

    why = "dodge: 3 enemy missiles within 3 collision radii, shield off"
    frames(4.5f)

    engine.removeEntity(raider)
    // toList copies the missiles first, so removing them does not change the list being iterated.
    engine.missiles.toList().forEach { engine.removeEntity(it) }
    path = ArrayList()
    val target = engine.ship("cruiser", "cruiser", owner = 1, x = wing.location.x + 1500f, y = 0f) {
        collisionRadius = 100f
    }
    // Subtracting 200 removes both ships' 100 su collision radii: 1500 su centre to centre gives a
    // 1300 su gap.
    println("raider gone; enemy cruiser at ${target.location.fmt()}, ${"%.0f".format(target.location.x - wing.location.x - 200f)} su hull to hull")
    why = "engage: heading at the cruiser, gap over 0.8 x starfall range, a shift of 400 lands it within range"
    frames(2.5f)

    path = ArrayList()
    wing.velocity.set(-150f, 0f)
    // Hard flux at 80% of capacity, together with the reversed velocity, sets up the retreat case.
    wing.flux.setHardFlux(wing.flux.maxFlux * 0.8f)
    println("starwing at ${wing.location.fmt()} turns away at ${wing.velocity.fmt()} with flux at ${wing.fluxLevel}")
    why = "retreat: flux over 75% while moving away from the nearest enemy"
    frames(4.5f)
    println("renderers the visuals registered: ${engine.layeredPlugins.map { it.javaClass.name.substringAfterLast('.') }}")
}
