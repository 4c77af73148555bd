/*
 * Runs three weapon effects, each in a fresh battle. sevenStars fires a round and calls the
 * on-fire effect by hand, then follows any chain script it registered, printing each hop and state
 * change. cuifeng spawns a torpedo carrying the on-hit effect, first against a raised shield and
 * then against bare hull. accelerator lets the range effect run one frame at each of two flux
 * levels. weapons loads the mod with DetailedCombatResults enabled and installs the single sound
 * player that cuifeng clears before each shot.
 */
package example

import cn.zaldatro.astd.combat.effect.arc.cuifeng.CuifengTorpedoOnHitEffect
import cn.zaldatro.astd.combat.effect.arc.eda.ElectricDriveAcceleratorRangeEffect
import cn.zaldatro.astd.combat.effect.arc.sevenstars.SevenStarsChainScript
import cn.zaldatro.astd.combat.effect.arc.sevenstars.SevenStarsOnFireEffect
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShieldAPI
import com.fs.starfarer.api.combat.WeaponAPI
import data.scripts.DCRIntegration
import standin.StandInProjectile
import standin.StandInSettings
import standin.StandInShield
import standin.StandInShip
import standin.StandInSoundPlayer
import standin.StandInWeapon
import org.lwjgl.util.vector.Vector2f

/**
 * Three weapons as the game runs them from their data: seven stars fired at four enemies, at empty space and
 * with a broken round; a cuifeng torpedo on a shield and on a hull; the electric drive accelerator's range at
 * 0% and 80% flux.
 */
fun weapons() {
    loadMod(StandInSettings().apply { enabledMods.add("DetailedCombatResults") })
    val sound = StandInSoundPlayer()
    Global.setSoundPlayer(sound)
    sevenStars()
    cuifeng(sound)
    accelerator()
}

/**
 * One-line summary of hull, total flux and hard flux.
 */
private fun StandInShip.status() = "$id hull=${hitpoints.toInt()} flux=${flux.currFlux.toInt()} (hard ${flux.hardFlux.toInt()})"

private fun sevenStars() {
    fun shot(label: String, damage: Float, vararg enemyAt: Pair<Float, Float>) {
        println("seven stars, $label (panel damage $damage):")
        val engine = newBattle()
        // The clarifications list belongs to DCRIntegration rather than the battle, so it is
        // cleared here to count only this shot's entries.
        DCRIntegration.clarifications.clear()
        val shooter = engine.ship("shooter")
        val enemies = enemyAt.mapIndexed { i, (x, y) -> engine.ship("enemy${i + 1}", owner = 1, x = x, y = y) }
        val weapon = StandInWeapon("astd_seven_stars", shooter, WeaponAPI.WeaponType.ENERGY, damage, DamageType.ENERGY)
            .apply { displayName = "七星"; range = 600f }
        shooter.weapons.add(weapon)
        // The round leaves the weapon facing 0, along +x, where the enemies of the first case
        // stand.
        val round = engine.spawnProjectile(shooter, weapon, weapon.id, weapon.location, 0f, shooter.velocity)
        SevenStarsOnFireEffect().onFire(round as StandInProjectile, weapon, engine)
        // null when the effect registered no chain script, which is the case the next print
        // reports on.
        val script = engine.plugins.filterIsInstance<SevenStarsChainScript>().firstOrNull()
        if (script != null) println("  on fire: chain script ${script.state} at (%.0f, %.0f)".format(script.location.x, script.location.y))
        if (script == null) println("  no chain script; round in play: ${engine.isEntityInPlay(round)}; particles ${engine.particles.size}")
        var hop = script?.hops ?: 0
        var state = script?.state
        // Names the ship closest to a point, used to tell which ship a hop landed on.
        fun at(p: Vector2f) = engine.ships.minBy { Vector2f.sub(it.location, p, null).length() }
        if (script != null && hop > 0) println("  jump $hop -> ${at(script.location)}")
        var seen = 0
        engine.run(2f) { t ->
            for (hit in engine.hits.drop(seen)) println("  flash $hop on ${hit.target}: ${hit.damageToHull.toInt()} to hull")
            seen = engine.hits.size
            if (script != null && script.hops != hop) {
                hop = script.hops
                println("  jump $hop -> ${at(script.location)}")
            }
            if (script != null && script.state != state) {
                state = script.state
                println("  t=%.2f state $state at (%.0f, %.0f) after $hop jumps".format(t, script.location.x, script.location.y))
            }
        }
        enemies.forEach { println("  ${it.status()}") }
        println("  hits ${engine.hits.size}; telemetry ${engine.customData.toSortedMap()}; DCR clarifications ${DCRIntegration.clarifications.size}")
    }
    // Enemies at 400 to 800 su lie in or near the 600 su range; the second case puts its only
    // enemy at 2500 su, far outside it; the third fires with zero panel damage.
    shot("at four enemies", 300f, 400f to 0f, 450f to 200f, 550f to -150f, 800f to 50f)
    shot("at empty space", 300f, 2500f to 0f)
    shot("broken round", 0f, 400f to 0f)
}

private fun cuifeng(sound: StandInSoundPlayer) {
    println("cuifeng torpedo (1500 HE):")
    val engine = newBattle()
    val shooter = engine.ship("shooter")
    val target = engine.ship("target", owner = 1, x = 400f) {
        // The shield faces 180, toward the shooter at the origin.
        shield = StandInShield(this, ShieldAPI.ShieldType.FRONT, 180f).apply { forceFacing(180f); toggleOn() }
    }
    val launcher = StandInWeapon("astd_cuifeng_torpedo", shooter, WeaponAPI.WeaponType.MISSILE, 1500f, DamageType.HIGH_EXPLOSIVE)
    for (label in listOf("on the shield", "on the hull")) {
        // The shield comes down only for the second pass, so the same target takes the shield hit
        // first.
        if (label == "on the hull") target.shield.toggleOff()
        val before = target.status()
        // Facing 0 sends the torpedo along +x, toward the target at 400.
        val torpedo = engine.spawnProjectile(shooter, launcher, launcher.id, launcher.location, 0f, null) as StandInProjectile
        torpedo.onHitEffect = CuifengTorpedoOnHitEffect()
        sound.played.clear()
        engine.run(1f)
        println("  $label: sound ${sound.played}; before $before; after ${target.status()}")
    }
}

private fun accelerator() {
    println("electric drive accelerator (base range 700):")
    val engine = newBattle()
    val ship = engine.ship("ship")
    val weapon = StandInWeapon("astd_electric_drive_accelerator", ship, WeaponAPI.WeaponType.ENERGY, 200f, DamageType.ENERGY)
        .apply { spec = Global.getSettings().getWeaponSpec(id); range = 700f; everyFrameEffect = ElectricDriveAcceleratorRangeEffect() }
    ship.weapons.add(weapon)
    // Read before any frame, so the range effect has not yet run.
    println("  before the first frame: range ${weapon.getRange()}")
    for (level in listOf(0f, 0.8f)) {
        // Flux is set to 0% and then 80% of capacity, and each level gets one frame so the effect
        // can update the range.
        ship.flux.setCurrFlux(ship.maxFlux * level)
        engine.advance(1f / 60f)
        println("  flux %.0f%%: range %.0f (range modifiers on the ship: %d)".format(ship.fluxLevel * 100f, weapon.getRange(),
            ship.listeners.size))
    }
}
