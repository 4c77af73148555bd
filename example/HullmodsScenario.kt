/*
 * Registers hull mod specs in fresh settings, loads the mod, and initialises an imaginary wings
 * hull mod and a vector boost thruster hull mod from them. The imaginary wings ship flies at two
 * speeds and uses its one-charge system, printing the charge from ImaginaryCharge and its stat
 * multipliers after each stretch. The thruster ship is built with two other hull mods, printing
 * its variant before and after creation, then runs at three hard flux levels and once after being
 * destroyed. Last, each hull mod writes its post-description section into a StandInTooltip, and
 * those lines are printed.
 */
package example

import cn.zaldatro.astd.combat.hullmods.arc.ASTDImaginaryWingsHullMod
import cn.zaldatro.astd.combat.hullmods.arc.ASTDVectorBoostThrusterHullMod
import cn.zaldatro.astd.combat.hullmods.arc.ImaginaryCharge
import com.fs.starfarer.api.combat.BaseHullMod
import standin.StandInHullModSpec
import standin.StandInSettings
import standin.StandInShip
import standin.StandInSystem
import standin.StandInTooltip

/**
 * An Xc-002 with imaginary wings flies at two speeds, then empties its system; a ship with the vector boost
 * thruster and two incompatible hullmods is created, then flies with rising hard flux. Both tooltip cards.
 */
fun hullmods() {
    val settings = StandInSettings()
    // The specs go in under their ids before loadMod, and init below reads two of them back by id.
    listOf(
        "astd_imaginary_wings" to "虚像之翼", "astd_vector_boost_thruster" to "矢量增速引擎",
        "unstable_injector" to "Unstable Injector", "auxiliarythrusters" to "Auxiliary Thrusters",
        "safetyoverrides" to "Safety Overrides",
    ).forEach { (id, name) -> settings.hullModSpecs[id] = StandInHullModSpec(id, name) }
    loadMod(settings)
    val wings = ASTDImaginaryWingsHullMod().apply { init(settings.getHullModSpec("astd_imaginary_wings")) }
    val thruster = ASTDVectorBoostThrusterHullMod().apply { init(settings.getHullModSpec("astd_vector_boost_thruster")) }
    val engine = newBattle()

    // ship() puts the hull mod's id into the variant's mod list and the instance into the ship's
    // hullmods map, as it does for every entry.
    val xc = engine.ship("xc_002", "astd_xc_002", hullmods = mapOf("astd_imaginary_wings" to wings)) {
        system = StandInSystem("astd_imaginary_shift", this, null).apply { setMaxAmmo(1); cooldown = 1f }
    }
    fun showXc(moment: String) {
        val s = xc.stats
        // peek can give null, and %.1f then prints null for the charge.
        println("$moment: charge=%.1f rof=%.2f/%.2f ammoRegen=%.2f/%.2f zeroFluxMin=%.2f systemCharges=%d".format(
            ImaginaryCharge.peek(xc)?.charge, s.ballisticRoFMult.modifiedValue, s.energyRoFMult.modifiedValue,
            s.ballisticAmmoRegenMult.modifiedValue, s.energyAmmoRegenMult.modifiedValue,
            s.zeroFluxMinimumFluxLevel.modifiedValue, xc.system.ammo))
    }
    xc.velocity.set(100f, 0f)
    engine.run(5f)
    showXc("5 s at speed 100 of 200")
    xc.velocity.set(0f, 200f)
    engine.run(5f)
    showXc("5 s more at speed 200")
    xc.useSystem()
    engine.run(1f / 60f)
    showXc("system used")
    engine.run(6f)
    showXc("6 s more")

    lateinit var ship: StandInShip
    // lateinit lets the setup block run before ship is assigned; that block prints the variant's
    // mods before addShip.
    ship = engine.ship("thruster", "astd_arc_frigate", hullmods = mapOf(
        "astd_vector_boost_thruster" to thruster, "unstable_injector" to BaseHullMod(), "safetyoverrides" to BaseHullMod(),
    )) { println("variant before creation: ${variant.hullMods}") }
    println("variant after creation: ${ship.variant.hullMods}")
    ship.velocity.set(60f, 80f)
    // Each level is held for 0.5 s before the stats are read: hard flux at 0, 40% and 80% of max
    // flux.
    for (hard in listOf(0f, 0.4f, 0.8f)) {
        ship.flux.setHardFlux(hard * ship.flux.maxFlux)
        engine.run(0.5f)
        val s = ship.stats
        println("speed 100 of 200, hard flux %.1f: accel=%.0f decel=%.0f turnAccel=%.0f maxTurn=%.0f zeroFluxBoost=%.1f zeroFluxMin=%.1f mass=%.0f"
            .format(hard, s.acceleration.modifiedValue, s.deceleration.modifiedValue, s.turnAcceleration.modifiedValue,
                s.maxTurnRate.modifiedValue, s.zeroFluxSpeedBoost.modifiedValue, s.zeroFluxMinimumFluxLevel.modifiedValue, ship.mass))
    }
    ship.destroy()
    // One frame runs after destroy before the stats are read.
    engine.run(1f / 60f)
    println("destroyed: accel=%.0f zeroFluxBoost=%.1f mass=%.0f".format(
        ship.stats.acceleration.modifiedValue, ship.stats.zeroFluxSpeedBoost.modifiedValue, ship.mass))

    for ((mod, target) in listOf(wings to xc, thruster to ship)) {
        val tooltip = StandInTooltip()
        mod.addPostDescriptionSection(tooltip, target.hullSize, target, 400f, false)
        // The border colour's ARGB int is printed as unsigned hex, so the alpha byte comes first.
        println("tooltip of ${mod.spec.displayName} (border ${mod.borderColor.rgb.toUInt().toString(16)}):")
        tooltip.lines.forEach { println("  $it") }
    }
}
