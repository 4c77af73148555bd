package example

import com.fs.starfarer.api.GameState
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.BaseHullMod
import com.fs.starfarer.api.combat.ShipAPI
import standin.StandInEngine
import standin.StandInHullSpec
import standin.StandInShip
import standin.StandInVariant

/** A new battle on the stand-in engine, set as the host's current combat engine. */
fun newBattle(): StandInEngine {
    val engine = StandInEngine()
    Global.setCombatEngine(engine)
    Global.setCurrentState(GameState.COMBAT)
    return engine
}

/**
 * Builds a ship as the game would from its data (hull id, hullmod scripts by id) and puts it in play;
 * [setup] runs before it enters play (system, AI, weapons, shield).
 */
fun StandInEngine.ship(
    id: String,
    hullId: String = "hull",
    owner: Int = 0,
    size: ShipAPI.HullSize = ShipAPI.HullSize.CRUISER,
    x: Float = 0f,
    y: Float = 0f,
    facing: Float = 0f,
    hullmods: Map<String, BaseHullMod> = emptyMap(),
    setup: StandInShip.() -> Unit = {},
): StandInShip {
    val variant = StandInVariant("${hullId}_variant", StandInHullSpec(hullId), *hullmods.keys.toTypedArray())
    val ship = StandInShip(id, size, variant, owner)
    ship.location.set(x, y)
    ship.facing = facing
    ship.hullmods.putAll(hullmods)
    ship.setup()
    addShip(ship)
    return ship
}

/** Runs frames of [dt] for [seconds], calling [each] after every frame with the elapsed time. */
fun StandInEngine.run(seconds: Float, dt: Float = 1f / 60f, each: (Float) -> Unit = {}) {
    var t = 0f
    while (t < seconds - 1e-4f) {
        advance(dt)
        t += dt
        each(t)
    }
}
