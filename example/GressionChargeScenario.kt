/*
 * Builds a ship with GressionChargeSystemStats and GressionChargeSystemAI facing two enemy ships
 * and an enemy missile, then advances 8 s in 1/60 s frames and reports what changes. Each frame
 * prints the system's state changes with their status text, the new entries in the engine's hit
 * list, velocity changes of the other entities and the live shader effects per layer. Hits are
 * labelled ram while the system is ACTIVE and cone otherwise. At the end it compares parts of the
 * charger's stat line with the line printed before the run.
 */
package example

import cn.zaldatro.astd.combat.shipsystems.GressionChargeSystemAI
import cn.zaldatro.astd.combat.shipsystems.GressionChargeSystemStats
import cn.zaldatro.astd.renderer.shader.base.ShaderEffectLayer
import cn.zaldatro.astd.renderer.shader.runtime.CombatShaderRuntime
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.ShipSystemAPI
import com.fs.starfarer.api.plugins.ShipSystemStatsScript
import org.lwjgl.util.vector.Vector2f
import standin.StandInHullSpec
import standin.StandInMissile
import standin.StandInShip
import standin.StandInSprite
import standin.StandInSystem

/**
 * A ship with the charge system and its AI faces an enemy within reach, a second enemy ahead to its side and an
 * enemy missile; the AI fires the system, the ship sprints, rams, and the cone impact pushes and damages.
 */
fun gressionCharge() {
    loadMod()
    val engine = newBattle()
    val script = GressionChargeSystemStats()
    val charger = engine.ship("charger", "astd_gression_hull") {
        collisionRadius = 60f
        (hullSpec as StandInHullSpec).spriteName = "graphics/ships/astd_gression_hull.png"
        sprite = StandInSprite(hullSpec.spriteName, 0)
        // Only the active length is set; charge-up and charge-down stay as StandInSystem has them.
        system = StandInSystem("astd_gression_charge", this, script).apply { active = 3f }
        systemAI = GressionChargeSystemAI()
    }
    val target = engine.ship("target", owner = 1, x = 700f, facing = 180f) { collisionRadius = 80f }
    val flanker = engine.ship("flanker", owner = 1, x = 850f, y = 170f, facing = 180f) { collisionRadius = 80f }
    // Added as a projectile, the missile is one of the entities whose velocity the frame loop
    // watches for a push.
    val missile = StandInMissile("enemy_missile", flanker, null, 200f, com.fs.starfarer.api.combat.DamageType.HIGH_EXPLOSIVE)
    missile.location.set(900f, -100f)
    engine.addProjectile(missile)
    val others: List<CombatEntityAPI> = listOf(target, flanker, missile)
    val stats = charger.stats
    // ensure gives the engine's shader runtime; here it is used only to read the live effects per
    // layer.
    val runtime = CombatShaderRuntime.ensure(engine)

    fun v(vector: Vector2f) = "(%.0f, %.0f)".format(vector.x, vector.y)
    fun shipLine(ship: StandInShip) =
        "  ${ship.id}: speed=%.0f maxSpeed=%.0f accel=%.0f turn=%.0f mass=%.0f damageTaken hull/armor/shield/emp=%.2f/%.2f/%.2f/%.2f at %s".format(
            ship.velocity.length(), ship.maxSpeed, stats.acceleration.modifiedValue, stats.maxTurnRate.modifiedValue,
            ship.mass, stats.hullDamageTakenMult.modifiedValue, stats.armorDamageTakenMult.modifiedValue,
            stats.shieldDamageTakenMult.modifiedValue, stats.empDamageTakenMult.modifiedValue, v(ship.location),
        )
    fun shaders() = ShaderEffectLayer.entries.joinToString(" ") { layer ->
        "$layer=" + runtime.live(layer).joinToString(prefix = "[", postfix = "]") { "${it.handle.key.value} age=%.2f".format(it.age) }
    }

    val before = shipLine(charger)
    println("before:\n$before")
    // Holds the last seen state, so each change prints once, on the frame it happens.
    var state = charger.system.state
    var hitsSeen = 0
    // A copy of each velocity, keyed by entity; after a change is printed, the copy is updated in
    // place.
    val velocities = others.associateWith { Vector2f(it.velocity) }.toMutableMap()
    var lastShaders = shaders()
    var frame = 0
    engine.run(8f) { t ->
        frame++
        if (charger.system.state != state) {
            state = charger.system.state
            // Looks up the stats script's State by the same name as the system's state; valueOf
            // throws IllegalArgumentException on a name that State lacks.
            val status = script.getStatusData(0, ShipSystemStatsScript.State.valueOf(state.name), charger.system.effectLevel)
            // The scenario never calls useSystem, so entering IN can only come from the AI.
            val by = if (state == ShipSystemAPI.SystemState.IN) ", used by its AI" else ""
            println("t=%.2f system %s (status: %s%s)".format(t, state, status?.text ?: "-", by))
            println(shipLine(charger))
        }
        // drop(hitsSeen) skips hits printed on earlier frames; hitsSeen is then set to the full
        // list size.
        for (hit in engine.hits.drop(hitsSeen)) {
            val what = if (charger.system.state == ShipSystemAPI.SystemState.ACTIVE) "ram" else "cone"
            println("t=%.2f %s: %s <- %s, hull -%.0f (hull now %.0f)".format(
                t, what, hit.target, hit.source, hit.damageToHull, hit.target.hitpoints))
        }
        hitsSeen = engine.hits.size
        for (entity in others) {
            val before = velocities.getValue(entity)
            if (before.x != entity.velocity.x || before.y != entity.velocity.y) {
                val gone = if (engine.isEntityInPlay(entity)) "" else " (gone)"
                println("t=%.2f %s velocity %s -> %s%s".format(t, entity, v(before), v(entity.velocity), gone))
                before.set(entity.velocity)
            }
        }
        // The live shader effects: when they change, and every 0.1 s while any is live.
        val now = shaders()
        // Ages are stripped before the comparison, so an effect that only ages does not count as a
        // change.
        val keys = now.replace(Regex(" age=[0-9.]+"), "")
        val anyLive = ShaderEffectLayer.entries.any { runtime.live(it).isNotEmpty() }
        // At 60 frames per second, frame % 6 == 0 prints every 0.1 s while any effect is live,
        // besides every change.
        if (keys != lastShaders || anyLive && frame % 6 == 0) println("t=%.2f shaders %s".format(t, now))
        lastShaders = keys
    }
    println("after the system (state ${charger.system.state}):")
    println(shipLine(charger))
    // Compares only the text between maxSpeed= and mass=, that is max speed, acceleration and turn
    // rate, plus mass against 1000 on its own; speed, position and the damage-taken factors are
    // not part of the check.
    println("  back as before: ${shipLine(charger).substringBefore(" mass=").substringAfter("maxSpeed=") == before.substringBefore(" mass=").substringAfter("maxSpeed=") && charger.mass == 1000f}; listeners on the ship: ${charger.listeners.size}")
}
