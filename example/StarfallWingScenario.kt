/*
 * Builds the starfall wing's weapon data, mounts the weapon on a ship and fires it at a series of
 * targets, printing what each launch and its flight do. starfallWingData fills the settings before
 * loadMod, and mountStarfallWing attaches the on-fire effect that produces the shuttles. The local
 * fire helper in starfallWing first records the counts of hits, EMP arcs, DCR clarifications and
 * sounds, together with the charge and the current missiles. After the shuttles leave play, it
 * prints only what was added since those counts were taken. Each call then removes every missile,
 * so the next volley starts from an empty missile list.
 */
package example

import cn.zaldatro.astd.combat.effect.arc.starfallwing.StarfallWingOnFireEffect
import cn.zaldatro.astd.combat.effect.arc.starfallwing.StarfallWingShot
import cn.zaldatro.astd.combat.effect.arc.starfallwing.StarfallWingShotOnHitEffect
import cn.zaldatro.astd.combat.hullmods.arc.ImaginaryCharge
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import com.fs.starfarer.api.combat.ShieldAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.WeaponAPI
import data.scripts.DCRIntegration
import standin.StandInBounds
import standin.StandInEngine
import standin.StandInMissile
import standin.StandInMissileSpec
import standin.StandInProjectileSpec
import standin.StandInSettings
import standin.StandInShield
import standin.StandInShip
import standin.StandInSoundPlayer
import standin.StandInWeapon
import standin.StandInWeaponSpec

/** The weapon data the game loads for the starfall wing: its round, the shuttle launcher, and the flare launcher. */
fun starfallWingData(settings: StandInSettings) {
    // The shared game data comes first; getOrPut then reuses any spec it already created for these
    // ids instead of replacing it.
    fillGameData(settings)
    fun spec(id: String) = settings.weaponSpecs.getOrPut(id) { StandInWeaponSpec(id) }
    // All three projectiles deal 200 energy damage, so only their speed and collision radius
    // differ.
    fun projectile(id: String, speed: Float, radius: Float) = StandInProjectileSpec(id, null).apply {
        moveSpeed = speed
        damage = 200f
        damageType = DamageType.ENERGY
        collisionRadius = radius
    }
    spec("astd_starfall_wing").projectileSpec = projectile("astd_starfall_wing_shot", 600f, 5f)
    spec("astd_starfall_wing_shuttle_launcher").projectileSpec =
        projectile("astd_starfall_wing_shuttle", 300f, 10f).apply { onHitEffect = StarfallWingShotOnHitEffect() }
    spec("flarelauncher1").projectileSpec = StandInMissileSpec("flare", 6f, 100f, 0f)
}

/** The starfall wing mounted as the game builds it from the weapon's data (its on-fire effect named there). */
fun StandInShip.mountStarfallWing(): StandInWeapon =
    StandInWeapon("astd_starfall_wing", this, WeaponAPI.WeaponType.ENERGY, 200f, DamageType.ENERGY).apply {
        range = 1200f
        displayName = "坠星残翼"
        onFireEffect = StarfallWingOnFireEffect()
        // Inside apply, this is the weapon, so the weapon adds itself to the ship's list.
        weapons += this
    }

/**
 * A ship with the starfall wing and 80 imaginary charge fires at a shielded enemy, then twice at an unshielded one,
 * then (the enemies gone) with no target, then three times at a fighter wing near it. A friendly escort is on the way.
 */
fun starfallWing() {
    val settings = StandInSettings()
    settings.enabledMods += "DetailedCombatResults"
    starfallWingData(settings)
    loadMod(settings)
    val sounds = StandInSoundPlayer()
    // Installed globally so every sound played during the volleys is collected in sounds.played.
    Global.setSoundPlayer(sounds)
    val engine = newBattle()

    // lateinit because the weapon is only assigned inside the ship builder's block.
    lateinit var weapon: StandInWeapon
    val avaliel = engine.ship("avaliel", "astd_avaliel", owner = 0) { weapon = mountStarfallWing() }
    // Charge as the imaginary wings hullmod would have stored it.
    ImaginaryCharge.of(avaliel).add(80f)
    engine.ship("escort", "escort_hull", owner = 0, size = ShipAPI.HullSize.FRIGATE, x = 450f, y = 70f)
    val shielded = engine.ship("shielded", "enemy_hull", owner = 1, x = 900f) {
        // Four corners at ±50 by ±30 give a 100 by 60 rectangle around the ship's centre.
        exactBounds = StandInBounds.of(50f, 30f, -50f, 30f, -50f, -30f, 50f, -30f)
        // Facing 180 turns the front shield toward the attacker at the origin, 900 su to the west.
        shield = StandInShield(this, ShieldAPI.ShieldType.FRONT, 180f).apply { forceFacing(180f); toggleOn() }
    }
    val bare = engine.ship("bare", "enemy_hull", owner = 1, y = 800f) { exactBounds = StandInBounds.of(50f, 30f, -50f, 30f, -50f, -30f, 50f, -30f) }

    fun ShipAPI.state() = "hull=${hitpoints.toInt()} flux=${fluxTracker.currFlux.toInt()} hard=${fluxTracker.hardFlux.toInt()}"
    fun fire(what: String, target: ShipAPI?, angle: Float, shots: Int = 1) {
        println("-- $what")
        avaliel.shipTarget = target
        weapon.currAngle = angle
        // These baselines let each volley print only its own hits, arcs, clarifications, sounds
        // and flares, even though the engine's lists keep growing.
        val hits = engine.hits.size
        val arcs = engine.empArcs.size
        val dcr = DCRIntegration.clarifications.size
        val sounded = sounds.played.size
        val before = ImaginaryCharge.of(avaliel).charge
        val flaresBefore = engine.missiles.toSet()
        val shuttles = mutableListOf<DamagingProjectileAPI>()
        repeat(shots) {
            engine.fire(weapon)
            // The shuttle just fired is taken to be the last projectile in the engine's list.
            val shuttle = engine.projectiles.last()
            // The cast throws if the shuttle has no state stored under this key.
            val shot = shuttle.customData["astd_starfall_wing_shot_state"] as StarfallWingShot
            println("launch ${shuttles.size + 1}: ${shot.type} power=%.2f damage=%.0f %s speed=%.0f target=${shot.target}".format(
                shot.power, shuttle.damageAmount, shuttle.damageType, shot.speed))
            shuttles += shuttle
            // Shots in one volley are 0.1 s apart.
            engine.run(0.1f)
        }
        println("charge %.1f -> %.1f".format(before, ImaginaryCharge.of(avaliel).charge))
        println("combat plugins: ${engine.plugins.map { it.javaClass.simpleName }}")
        var frame = 0
        // Steps at 60 frames a second until no shuttle from this volley is still in play.
        while (shuttles.any { engine.isEntityInPlay(it) }) {
            engine.advance(1f / 60f)
            // A line every 12 frames samples each live shuttle every 0.2 s.
            if (++frame % 12 == 0) shuttles.filter { engine.isEntityInPlay(it) }.forEach {
                val shot = it.customData["astd_starfall_wing_shot_state"] as StarfallWingShot
                println("  t=%.2f %s at (%.0f, %.0f) facing %.0f target=${shot.target} avoid=%.0f".format(
                    frame / 60f, shot.type, it.location.x, it.location.y, it.facing, shot.avoidanceDeflection))
            }
        }
        engine.advance(1f / 60f) // the guidance sees the spent shuttles and blows up those that hit nothing
        engine.hits.drop(hits).forEach {
            println("  hit ${it.target}${if (it.shieldHit) " (shield)" else ""}: hull %.0f shield %.0f emp %.0f".format(
                it.damageToHull, it.damageToShields, it.empDamage))
        }
        println("  EMP arcs: ${engine.empArcs.size - arcs}; floating texts: ${engine.floatingTexts}")
        // Flares are the missiles absent from the snapshot taken before firing.
        val flares = engine.missiles.filter { it !in flaresBefore }.map { it as StandInMissile }
        println("  flares: ${flares.size} at " + flares.joinToString { "(%.0f, %.0f)".format(it.location.x, it.location.y) } +
            " owner=${flares.map { it.owner }.distinct()} colour=${flares.map { it.destroyedExplosionColor?.rgb?.let(Integer::toHexString) }.distinct()}")
        DCRIntegration.clarifications.drop(dcr).forEach { println("  DCR: $it") }
        println("  sounds: ${sounds.played.drop(sounded)}")
        println("  charge after hits %.1f; shielded ${shielded.state()}; bare ${bare.state()}".format(ImaginaryCharge.of(avaliel).charge))
        engine.missiles.toList().forEach(engine::removeEntity)
    }

    // Angle 0 points along +x, straight at the shielded enemy at (900, 0).
    fire("at the shielded enemy", shielded, 0f)
    // Angle 90 points along +y, at the bare enemy at (0, 800).
    fire("at the unshielded enemy", bare, 90f, shots = 2)
    // With both enemies removed, the next volley has neither a target nor an enemy ship in the
    // battle.
    engine.removeEntity(shielded)
    engine.removeEntity(bare)
    fire("the enemies gone: no target", null, 180f)
    val wing = (0 until 3).map { i ->
        engine.ship("fighter_$i", "wing_fighter", owner = 1, size = ShipAPI.HullSize.FIGHTER, x = -500f + i * 40f, y = -400f) {
            fighter = true
            collisionRadius = 15f
            hitpoints = 400f
            maxHitpoints = 400f
        }
    }
    // Angle 225 points along (-0.71, -0.71), toward the fighter wing, and no ship target is set.
    fire("a fighter wing near", null, 225f, shots = 3)
    println("wing: " + wing.joinToString { "${it.id} hull=${it.hitpoints.toInt()}" })
}
