/*
 * Loads rule effects by class name and runs each one in a battle suited to it, printing how the
 * rule changes the ships. loadRule creates the effect reflectively and gives it a spec and a tier.
 * ruleBattle prints the rule's description params and adds RulesModCombatPlugin. Each frame, that
 * plugin calls every UNGP_CombatTag rule's hook for the battle, then its player hook for owner-0
 * ships and its enemy hook for ships UNGPUtils counts as enemies. Each scenario function runs once
 * per entry in tiers, and ungp calls loadMod once before running all five.
 */
package example

import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShieldAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ShipCommand
import com.fs.starfarer.api.combat.WeaponAPI
import com.fs.starfarer.api.input.InputEventAPI
import org.lwjgl.util.vector.Vector2f
import standin.StandInEngine
import standin.StandInMissile
import standin.StandInShield
import standin.StandInShip
import standin.StandInSystem
import standin.StandInWeapon
import standin.StandInWeaponSpec
import ungp.api.rules.UNGP_BaseRuleEffect
import ungp.api.rules.UNGP_RuleSpec
import ungp.api.rules.tags.UNGP_CombatTag
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings.Difficulty
import ungp.scripts.utils.UNGPUtils

/**
 * Package prefix prepended to the rule's simple class name.
 */
private const val RULES = "cn.zaldatro.astd.campaign.integration.ungp."

/** The rules mod's load of one rule: its effect class by name, its rule, its tier. */
fun loadRule(className: String, tier: Difficulty): UNGP_BaseRuleEffect {
    // A class without a no-argument constructor makes this reflective creation throw.
    val effect = Class.forName(RULES + className).getDeclaredConstructor().newInstance() as UNGP_BaseRuleEffect
    // The rule's display name comes from the class name, e.g. UngpArmoredShieldRule becomes
    // ArmoredShield.
    effect.rule = UNGP_RuleSpec(className, className.removePrefix("Ungp").removeSuffix("Rule"))
    effect.updateDifficultyCache(tier)
    return effect
}

/** The rules mod's combat plugin: each frame, every combat rule's hooks for the battle and each side's ships. */
class RulesModCombatPlugin(private val rules: List<UNGP_BaseRuleEffect>) : BaseEveryFrameCombatPlugin() {
    /**
     * Set in init; advance needs init to have run first, or this lateinit property throws.
     */
    private lateinit var engine: CombatEngineAPI

    override fun init(engine: CombatEngineAPI) {
        this.engine = engine
    }

    override fun advance(amount: Float, events: List<InputEventAPI>?) {
        // Rules without the combat tag get no calls at all.
        for (rule in rules.filterIsInstance<UNGP_CombatTag>()) {
            rule.advanceInCombat(engine, amount)
            // The copy keeps the loop stable if a hook adds or removes ships.
            for (ship in engine.ships.toList()) {
                if (ship.owner == 0) rule.applyPlayerShipInCombat(amount, engine, ship)
                else if (UNGPUtils.isEnemyShip(ship)) rule.applyEnemyShipInCombat(amount, ship)
            }
        }
    }
}

/** A battle with one rule loaded at a tier; prints the rule's description params. */
fun ruleBattle(className: String, tier: Difficulty): StandInEngine {
    val rule = loadRule(className, tier)
    // Asks for params 0, 1, 2… and stops at the first null; a rule with three params gives a list
    // of three.
    val params = generateSequence(0) { it + 1 }.map { rule.getDescriptionParams(it, tier) }.takeWhile { it != null }
    println("[${rule.rule.name} @ $tier] description params: ${params.toList()}")
    return newBattle().apply { addPlugin(RulesModCombatPlugin(listOf(rule))) }
}

fun StandInShip.weapon(id: String, type: WeaponAPI.WeaponType, baseRange: Float = 600f, maxAmmo: Int = -1) =
    StandInWeapon(id, this, type, 100f, DamageType.ENERGY).also {
        it.spec = StandInWeaponSpec(id).apply { maxRange = baseRange }
        it.maxAmmo = maxAmmo
        // A weapon with ammo starts empty (0 of maxAmmo), which is what the saturation test
        // watches refill; otherwise both values stay -1.
        it.ammo = if (maxAmmo >= 0) 0 else -1
        weapons += it
    }

/**
 * Every scenario runs at these two tiers, GAMMA first.
 */
val tiers = listOf(Difficulty.GAMMA, Difficulty.OMEGA)

fun armoredShield() = tiers.forEach { tier ->
    val engine = ruleBattle("UngpArmoredShieldRule", tier)
    val player = engine.ship("player", owner = 0)
    val enemy = engine.ship("enemy", owner = 1, x = 400f) {
        shield = StandInShield(this, ShieldAPI.ShieldType.OMNI, 360f).apply { toggleOn() }
    }
    // One frame first, so the rule's hooks run before any damage lands.
    engine.advance(1f / 60f)
    for (dmg in listOf(1500f, 500f)) {
        // The hit point (350, 0) is 50 su in front of the enemy at 400, on the side facing the
        // player.
        engine.applyDamage(enemy, Vector2f(350f, 0f), dmg, DamageType.ENERGY, 0f, false, false, player)
        // The last hit is the one just applied, so this prints the flux that reached the shield
        // for each damage amount.
        println("  shield hit of $dmg energy: %.1f flux on the shield".format(engine.hits.last().damageToShields))
    }
}

fun balancedDoctrine() = tiers.forEach { tier ->
    val engine = ruleBattle("UngpBalancedDoctrineRule", tier)
    val enemy = engine.ship("enemy", owner = 1) {
        weapon("light_mortar", WeaponAPI.WeaponType.BALLISTIC, 400f)
        weapon("pulse_laser", WeaponAPI.WeaponType.ENERGY, 550f)
        weapon("gauss", WeaponAPI.WeaponType.BALLISTIC, 900f)
        weapon("harpoon", WeaponAPI.WeaponType.MISSILE, 300f)
    }
    val before = enemy.weapons.map { it.spec.maxRange }
    // One second is the 60 frames that the print mentions.
    engine.run(1f)
    println("  ranges ${enemy.weapons.map { it.id }}: $before -> ${enemy.weapons.map { it.spec.maxRange }} (after 60 frames)")
}

fun conjugateEcho() = tiers.forEach { tier ->
    val engine = ruleBattle("UngpConjugateEchoRule", tier)
    val dead = engine.ship("enemy_cruiser", owner = 1)
    val allies = listOf(
        engine.ship("ally_300", owner = 1, size = ShipAPI.HullSize.DESTROYER, x = 300f),
        engine.ship("ally_450", owner = 1, size = ShipAPI.HullSize.FRIGATE, y = 450f),
        engine.ship("ally_1000", owner = 1, x = 1000f),
    )
    // The false argument adds this flux as soft flux, 1000 on each ally.
    allies.forEach { it.flux.increaseFlux(1000f, false) }
    engine.advance(1f / 60f)
    // A million HE damage destroys the cruiser in one hit.
    engine.applyDamage(dead, Vector2f(dead.location), 1e6f, DamageType.HIGH_EXPLOSIVE, 0f, true, false, null)
    engine.run(1f)
    println("  enemy_cruiser destroyed; EMP arcs drawn: ${engine.empArcs.size}, to ${engine.empArcs.map { it.toAnchor }.distinct()}")
    fun show(moment: String) = allies.forEach {
        val s = it.stats
        println("  $moment ${it.id}: fluxCap=%.0f hullTaken=%.3f energyDmg=%.3f energyRoF=%.3f flux=%.0f".format(
            s.fluxCapacity.modifiedValue, s.hullDamageTakenMult.modifiedValue, s.energyWeaponDamageMult.modifiedValue,
            s.energyRoFMult.modifiedValue, it.flux.currFlux))
    }
    // The first print comes 1 s after the kill, the second at 11 s.
    show("1 s:")
    engine.run(10f)
    show("11 s:")
}

fun phaseShockwave() = tiers.forEach { tier ->
    val engine = ruleBattle("UngpPhaseShockwaveRule", tier)
    val phaser = engine.ship("phaser", owner = 0, size = ShipAPI.HullSize.DESTROYER) {
        (variant.hullSpec as standin.StandInHullSpec).phase = true
        phaseCloak = StandInSystem("phasecloak", this, null).apply { toggle = true; chargeUp = 0.2f; chargeDown = 0.2f; cooldown = 0.5f }
    }
    val near = engine.ship("enemy_200", owner = 1, size = ShipAPI.HullSize.FRIGATE, x = 200f)
    val far = engine.ship("enemy_900", owner = 1, x = 900f)
    val missile = StandInMissile("harpoon", far, null, 500f, DamageType.HIGH_EXPLOSIVE).apply { location.set(100f, 100f); owner = 1 }
    engine.addProjectile(missile)
    var seen = 0
    // Each call toggles the cloak on, runs 1 s, toggles it off and runs 1 s again, so the two
    // calls end at 2 s and 4 s.
    fun exit(at: String) {
        phaser.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0)
        engine.run(1f)
        phaser.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0)
        engine.run(1f)
        // Only hits whose source is the phaser count; seen skips those already printed by an
        // earlier call.
        val hits = engine.hits.filter { it.source === phaser }.drop(seen)
        seen += hits.size
        println("  $at: new hits=${hits.size} ${hits.joinToString { "${it.target}: hull -%.0f emp %.0f".format(it.damageToHull, it.empDamage) }}" +
            " visual layers=${engine.layeredPlugins.size}")
        println("    enemy_200 v=(%.0f, %.0f) enemy_900 v=(%.0f, %.0f) missile v=(%.0f, %.0f) facing=%.0f".format(
            near.velocity.x, near.velocity.y, far.velocity.x, far.velocity.y, missile.velocity.x, missile.velocity.y, missile.facing))
    }
    exit("phase out at 2 s")
    exit("phase out again at 4 s (within the cooldown)")
}

fun saturationStrike() = tiers.forEach { tier ->
    val engine = ruleBattle("UngpSaturationStrikeRule", tier)
    val enemy = engine.ship("enemy_missile_ship", owner = 1) {
        weapon("harpoon_rack", WeaponAPI.WeaponType.MISSILE, maxAmmo = 20)
        weapon("sabot_pod", WeaponAPI.WeaponType.MISSILE, maxAmmo = 3)
        weapon("pulse_laser", WeaponAPI.WeaponType.ENERGY)
    }
    var last = enemy.weapons.map { it.ammo }
    // Prints the time and the ammo lists whenever any weapon's ammo changes during the 61 s.
    engine.run(61f) { t ->
        val now = enemy.weapons.map { it.ammo }
        if (now != last) println("  at %.1f s ammo ${enemy.weapons.map { it.id }}: $last -> $now".format(t))
        last = now
    }
    println("  floating texts: ${engine.floatingTexts}")
}

/** Each rule of the rules mod at two tiers, in a battle fit for it. */
fun ungp() {
    loadMod()
    armoredShield()
    balancedDoctrine()
    conjugateEcho()
    phaseShockwave()
    saturationStrike()
}
