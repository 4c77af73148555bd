/*
 * Sets up a linker ship with the flux link network system beside three allies at set flux levels
 * and distances, fires the system and advances the battle in one-second steps. Each step prints
 * every ship's flux, the engine's counters entry, the layered plugin count and the player status.
 * The loop stops once the system is no longer active or after 15 s. The final print reads the
 * linker's stats after the system has unapplied.
 */
package example

import cn.zaldatro.astd.combat.hullmods.arc.ASTDArcProductionVfx
import cn.zaldatro.astd.combat.shipsystems.FluxLinkNetworkSystemStats
import standin.StandInShip
import standin.StandInSystem

/**
 * A ship with the flux link network beside two allies at 80% and 40% flux (the first is the player's ship) and a
 * third ally out of range; the system runs until it turns itself off or ends.
 */
fun fluxLink() {
    loadMod()
    val engine = newBattle()
    fun StandInShip.flux(level: Float, hardShare: Float) {
        // Hard flux is a share of current flux: at level 0.8 and share 0.25, current flux is 80%
        // of max and a quarter of that is hard.
        flux.currFlux = flux.maxFlux * level
        flux.hardFlux = flux.currFlux * hardShare
    }
    val linker = engine.ship("linker", "astd_arc_linker") {
        system = StandInSystem("astd_arc_shared_flux_network", this, FluxLinkNetworkSystemStats()).apply { active = 10f }
        flux(0.40f, 0.2f)
    }
    val near = engine.ship("ally_80", x = 250f) { flux(0.80f, 0.25f) }
    val far = engine.ship("ally_40", y = 700f) { flux(0.40f, 0.25f) }
    // 2000 su out along x; the ally at (0, 700) sits 700 su away and the player's ally 250 su
    // away.
    val away = engine.ship("ally_away", x = 2000f) { flux(0.60f, 0.25f) }
    engine.playerShip = near
    val ships = listOf(linker, near, far, away)
    fun show(t: Float) {
        println("t=%.0fs %-8s ".format(t, linker.system!!.state) + ships.joinToString("  ") {
            "${it.id} %.0f/%.0f hard".format(it.flux.currFlux, it.flux.hardFlux)
        })
        println("      counters=${engine.customData[ASTDArcProductionVfx.COUNTERS_KEY]} links=${engine.layeredPlugins.size}" +
            " status=${engine.playerStatus.values}")
    }
    show(0f)
    linker.useSystem()
    var t = 0f
    while (linker.system!!.isActive && t < 15f) {
        engine.run(1f)
        t += 1f
        show(t)
    }
    val s = linker.stats
    println("after unapply: speed=${s.maxSpeed.modifiedValue} turn=${s.maxTurnRate.modifiedValue} " +
        "rof=${s.ballisticRoFMult.modifiedValue}/${s.energyRoFMult.modifiedValue}/${s.missileRoFMult.modifiedValue} " +
        "dissipation=${s.fluxDissipation.modifiedValue} hardDissipation=${s.hardFluxDissipationFraction.modifiedValue}")
}
