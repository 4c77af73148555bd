/*
 * Calls four library pieces directly and prints what they return. The DEM debug probe is installed
 * twice with its system property set and once on a fresh battle without it, counting the probes
 * each time. The payload beam endpoint is taken against a shielded enemy before and after its
 * shield turns, in the same frame and the next. The gravity collapse suppressor is applied twice
 * and restored, and the grav-EM magnetic visual is spawned on a moving ship, updated, run for a
 * second and disposed.
 */
package example

import cn.zaldatro.astd.combat.effect.arc.geminidem.GeminiDemDroneDebugProbe
import cn.zaldatro.astd.combat.effect.arc.geminidem.GeminiDemPayloadBeamFrame
import cn.zaldatro.astd.combat.effect.generic.gravitycollapse.GravityCollapseDamageSuppressor
import cn.zaldatro.astd.renderer.effect.lens.GravEmFieldMagneticVisual
import cn.zaldatro.astd.renderer.effect.projectile.beam.BeamLineUtil
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShieldAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.WeaponAPI
import java.awt.Color
import standin.StandInBeam
import standin.StandInBounds
import standin.StandInShield
import standin.StandInShip
import standin.StandInWeapon
import standin.StandInWeaponGroup

/** A DEM drone: laser in group 0, payload beam in group 1, the laser group selected. */
fun StandInShip.demWeapons() {
    // The laser is a beam already firing at full charge, with one beam ending at (700, 0), its
    // range.
    val laser = StandInWeapon("astd_gemini_dem_laser", this, WeaponAPI.WeaponType.ENERGY, 150f, DamageType.ENERGY)
        .apply { beam = true; firing = true; range = 700f; chargeLevel = 1f }
    laser.beams += StandInBeam(laser, 150f, DamageType.ENERGY).apply { to.set(700f, 0f) }
    val payload = StandInWeapon("astd_gemini_dem_payload", this, WeaponAPI.WeaponType.ENERGY, 400f, DamageType.ENERGY)
    weapons += listOf(laser, payload)
    // Groups follow the weapon order, laser first, so weaponGroups[0] is the laser group.
    weaponGroups += listOf(StandInWeaponGroup(laser), StandInWeaponGroup(payload))
    selectedGroup = weaponGroups[0]
}

/** The calls nothing in the mod makes yet, made as their callers would. */
fun libraryCalls() {
    loadMod()

    println("-- DEM debug probe, -Dastd.gd.debug=true")
    System.setProperty("astd.gd.debug", "true")
    var engine = newBattle()
    engine.ship("dem_1", hullId = "dem_drone", owner = 1, size = ShipAPI.HullSize.FIGHTER, x = 300f, y = 40f) { demWeapons() }
    engine.ship("wolf_1", hullId = "wolf", owner = 0, size = ShipAPI.HullSize.FRIGATE)
    GeminiDemDroneDebugProbe.installIfEnabled(engine)
    // A second install on the same engine; the count printed next shows how many probes the two
    // calls leave.
    GeminiDemDroneDebugProbe.installIfEnabled(engine)
    println("probes after two installs: ${engine.plugins.count { it is GeminiDemDroneDebugProbe }}")
    engine.run(2f)
    // Cleared before the next battle, so installIfEnabled there runs with the property unset.
    System.clearProperty("astd.gd.debug")
    engine = newBattle()
    GeminiDemDroneDebugProbe.installIfEnabled(engine)
    println("without the property: probes=${engine.plugins.count { it is GeminiDemDroneDebugProbe }}")

    println("-- payload beam line (weapon at (0,0) facing 0, range 1000; enemy at (500,0), radius 100, hull a 160x80 box)")
    engine = newBattle()
    val shooter = engine.ship("shooter", owner = 0)
    val weapon = StandInWeapon("astd_gemini_dem_payload", shooter, WeaponAPI.WeaponType.ENERGY, 400f, DamageType.ENERGY)
        .apply { range = 1000f }
    val enemy = engine.ship("enemy", owner = 1, x = 500f, facing = 180f) {
        collisionRadius = 100f
        // Box corners of 160 by 80 around the enemy's centre: x at plus or minus 80, y at plus or
        // minus 40.
        exactBounds = StandInBounds.of(80f, 40f, -80f, 40f, -80f, -40f, 80f, -40f)
        shield = StandInShield(this, ShieldAPI.ShieldType.FRONT, 120f).apply { toggleOn(); forceFacing(180f) }
    }
    fun end(line: BeamLineUtil.BeamLine) =
        "(%.1f, %.1f) length %.1f".format(line.from.x + line.dirUnit.x * line.length, line.from.y + line.dirUnit.y * line.length, line.length)
    engine.advance(1f / 60f)
    val first = GeminiDemPayloadBeamFrame.endpoint(engine, weapon)
    println("shield faces the weapon: cut at ${end(first)}")
    enemy.shield.forceFacing(0f)
    // Called twice in the same frame; === checks whether the same line object as the first call is
    // returned rather than a new one.
    println("shield turned away, same frame: ${end(GeminiDemPayloadBeamFrame.endpoint(engine, weapon))} (cached: ${GeminiDemPayloadBeamFrame.endpoint(engine, weapon) === first})")
    // A new frame, so the endpoint is taken again with the shield facing away.
    engine.advance(1f / 60f)
    println("shield faces away, next frame: cut at ${end(GeminiDemPayloadBeamFrame.endpoint(engine, weapon))}")
    // Both calls pass not firing and differ only in the time since the last hit, 0.25 s against
    // 0.31 s.
    println("damage live, not firing: ${GeminiDemPayloadBeamFrame.isDamageLive(false, false, 0.25f)} 0.25 s after the last hit, ${GeminiDemPayloadBeamFrame.isDamageLive(false, false, 0.31f)} after 0.31 s")

    println("-- gravity-collapse damage suppressor")
    val beam = StandInBeam(weapon, 400f, DamageType.ENERGY)
    val suppressor = GravityCollapseDamageSuppressor()
    suppressor.suppress(weapon, beam)
    // A second suppress on the same weapon and beam shows whether the recorded original damage is
    // kept or replaced.
    suppressor.suppress(weapon, beam)
    println("after two suppress: weapon=${weapon.damage.damage} beam=${beam.damage.damage} original=${suppressor.originalDamageOf(weapon)}")
    // restore takes the weapon only; the print after shows the weapon, the beam and the recorded
    // original.
    suppressor.restore(weapon)
    println("after restore: weapon=${weapon.damage.damage} beam=${beam.damage.damage} original=${suppressor.originalDamageOf(weapon)}")

    println("-- grav-EM field magnetic visual (ship radius 60, moving at 100 su/s)")
    val carrier = engine.ship("field_ship", owner = 0, x = -200f, y = -400f) { collisionRadius = 60f; velocity.set(100f, 0f) }
    val visual = GravEmFieldMagneticVisual.spawn(engine, carrier)
    fun radii() = "inner=${visual.auroraInnerRadius} outer=${visual.auroraOuterRadius} renderRadius=${visual.renderRadius}"
    println("spawned: ${radii()} expired=${visual.expired} layered plugins=${engine.layeredPlugins.size}")
    // The radius changes after spawn, so the update shows whether the radii follow the ship's
    // current radius.
    carrier.collisionRadius = 80f
    visual.update(Color(255, 240, 255), Color(120, 60, 255), 0.8f)
    println("update(radius now 80, blend 0.8): ${radii()} colour@45=${visual.getAuroraColorForAngle(45f)}")
    engine.run(1f)
    // Finds by identity the layered entity the engine holds for the visual; first throws if none
    // holds it.
    val riding = engine.layeredEntities.entries.first { it.value === visual }.key
    println("after 1 s: entity at (%.0f, %.0f), ship at (%.0f, %.0f)".format(riding.location.x, riding.location.y, carrier.location.x, carrier.location.y))
    // The print after dispose shows expired and whether the visual's layered plugin is gone.
    visual.dispose()
    println("disposed: expired=${visual.expired} layered plugins=${engine.layeredPlugins.size}")
}
