/*
 * Gives enemy warships an armour layer on their shields through a damage listener, with levels set
 * by UNGP difficulty. updateDifficultyCache stores the three difficulty values in fields.
 * applyEnemyShipInCombat then attaches one ArmoredShieldListener per eligible ship, and that
 * listener keeps a copy of the values from the moment it was attached. On every shield hit the
 * listener first scales down the part of the damage above a threshold. It then applies an
 * armour-style multiplier from ASTDArmorDamageReduction to what remains.
 */
package cn.zaldatro.astd.campaign.integration.ungp

import cn.zaldatro.astd.combat.hullmods.arc.ASTDArmorDamageReduction
import com.fs.starfarer.api.combat.BeamAPI
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamageAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.listeners.AdvanceableListener
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier
import org.lwjgl.util.vector.Vector2f
import ungp.api.rules.tags.UNGP_CombatTag
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings

/**
 * UNGP 规则：装甲护盾。
 */
class UngpArmoredShieldRule : UngpRuleEffect(), UNGP_CombatTag {

    /**
     * Starting values equal the first entry of each difficulty row below, and
     * updateDifficultyCache overwrites them.
     */
    private var armorValue = 20f
    private var threshold = 1000f
    private var reduction = 0.1f

    override fun updateDifficultyCache(difficulty: UNGP_SpecialistSettings.Difficulty) {
        armorValue = getValueByDifficulty(0, difficulty)
        threshold = getValueByDifficulty(1, difficulty)
        reduction = getValueByDifficulty(2, difficulty)
    }

    /**
     * Index 0 is the shield armour, index 1 is the damage threshold and index 2 is the fraction
     * removed from damage above the threshold. Armour and reduction rise across the four values
     * while the threshold falls.
     */
    override fun getValueByDifficulty(index: Int, difficulty: UNGP_SpecialistSettings.Difficulty): Float = when (index) {
        0 -> difficultyValue(difficulty, 20f, 40f, 60f, 80f)
        1 -> difficultyValue(difficulty, 1000f, 900f, 800f, 700f)
        2 -> difficultyValue(difficulty, 0.1f, 0.15f, 0.2f, 0.25f)
        else -> 0f
    }

    override fun getDescriptionParams(index: Int, difficulty: UNGP_SpecialistSettings.Difficulty): String? = when (index) {
        0 -> formatPlain(getValueByDifficulty(0, difficulty))
        1 -> formatPlain(getValueByDifficulty(1, difficulty))
        // The reduction is a fraction, so it goes through formatFraction instead of formatPlain.
        2 -> formatFraction(getValueByDifficulty(2, difficulty))
        else -> null
    }

    override fun advanceInCombat(engine: CombatEngineAPI, amount: Float) {
        /* empty */
    }

    override fun applyPlayerShipInCombat(amount: Float, engine: CombatEngineAPI, ship: ShipAPI) {
        /* empty */
    }

    /**
     * Only shielded ships that are not fighters or drones get the listener. The class check keeps
     * it to one listener per ship, so later difficulty changes do not reach a listener that is
     * already attached.
     */
    override fun applyEnemyShipInCombat(amount: Float, ship: ShipAPI) {
        if (ship.isFighter || ship.isDrone) return
        if (ship.shield == null) return
        if (!ship.hasListenerOfClass(ArmoredShieldListener::class.java)) {
            ship.addListener(ArmoredShieldListener(ship, this.armorValue, this.threshold, this.reduction))
        }
    }

    class ArmoredShieldListener(
        private val ship: ShipAPI,
        private val armorValue: Float,
        private val threshold: Float,
        private val reduction: Float,
    ) : DamageTakenModifier, AdvanceableListener {

        companion object {
            private const val STAT_ID_CAP = "astd_ungp_armored_shield_cap"
            private const val STAT_ID_ARMOR = "astd_ungp_armored_shield_armor"
        }

        /**
         * The listener detaches itself once its ship is dead or has become a hulk.
         */
        override fun advance(amount: Float) {
            if (!ship.isAlive || ship.isHulk) {
                ship.removeListener(this)
            }
        }

        override fun modifyDamageTaken(param: Any?, target: CombatEntityAPI?, damage: DamageAPI?, point: Vector2f?, shieldHit: Boolean): String? {
            if (target !== ship || damage == null) return null
            val stats = damage.modifier
            // Both multipliers are cleared before returning, so a value this listener set earlier
            // on the same DamageAPI does not carry over to a hull hit.
            if (!shieldHit || !ship.isAlive || ship.isHulk) {
                stats.unmodify(STAT_ID_CAP)
                stats.unmodify(STAT_ID_ARMOR)
                return null
            }
            // DPS damage is multiplied by its duration to get the amount for this tick, and
            // negative parts are clamped to zero.
            val incoming = damage.damage.coerceAtLeast(0f) * if (damage.isDps) damage.dpsDuration.coerceAtLeast(0f) else 1f
            if (incoming <= 0f) {
                stats.unmodify(STAT_ID_CAP)
                stats.unmodify(STAT_ID_ARMOR)
                return null
            }
            var cappedIncoming = incoming
            // Example with threshold 1000 and reduction 0.1: incoming 1500 becomes 1000 + 500 ×
            // 0.9 = 1450. The multiplier is then 1450/1500 ≈ 0.967, and later steps use 1450.
            if (cappedIncoming > threshold) {
                val capped = threshold + (cappedIncoming - threshold) * (1f - reduction)
                stats.modifyMult(STAT_ID_CAP, capped / cappedIncoming)
                cappedIncoming = capped
            } else {
                stats.unmodify(STAT_ID_CAP)
            }

            // The same armorValue is passed as both current and base armour, together with the
            // ship's own armour bonus and reduction cap. Beams and DPS damage are flagged for the
            // hit-strength calculation.
            val result = ASTDArmorDamageReduction.compute(
                incomingDamage = cappedIncoming,
                hitStrength = ASTDArmorDamageReduction.hitStrength(
                    damage.type,
                    damage.baseDamage,
                    param is BeamAPI || damage.isDps
                ),
                armorValue = armorValue,
                armorBaseValue = armorValue,
                effectiveArmorBonus = ship.mutableStats.effectiveArmorBonus.mult,
                maxArmorReductionMultiplier = ship.mutableStats.maxArmorDamageReduction.modifiedValue
            )
            // Multipliers of 0.999 or above are cleared rather than applied.
            if (result.damageMultiplier < 0.999f) {
                stats.modifyMult(STAT_ID_ARMOR, result.damageMultiplier)
            } else {
                stats.unmodify(STAT_ID_ARMOR)
            }
            return null
        }
    }
}
