/*
 * Extends the range of enemy ships' non-missile weapons up to a difficulty-based ceiling, once per
 * ship. applyEnemyShipInCombat marks each ship in its customData. It then adds a bonus to every
 * qualifying weapon whose range is below the threshold and caps the result at that threshold.
 * Weapons already at or past the threshold keep their range.
 */
package cn.zaldatro.astd.campaign.integration.ungp

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.WeaponAPI
import ungp.api.rules.tags.UNGP_CombatTag
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings

/**
 * UNGP 规则：平衡学说。
 */
class UngpBalancedDoctrineRule : UngpRuleEffect(), UNGP_CombatTag {

    /**
     * Starting values equal the first difficulty entry, and updateDifficultyCache replaces them.
     */
    private var threshold = 500f
    private var bonus = 100f

    companion object {
        private const val APPLIED_KEY = "astd_ungp_balanced_doctrine_applied"
    }

    override fun updateDifficultyCache(difficulty: UNGP_SpecialistSettings.Difficulty) {
        this.threshold = getValueByDifficulty(0, difficulty)
        this.bonus = getValueByDifficulty(1, difficulty)
    }

    override fun getValueByDifficulty(index: Int, difficulty: UNGP_SpecialistSettings.Difficulty): Float = when (index) {
        0 -> difficultyValue(difficulty, 500f, 600f, 700f, 800f)
        1 -> difficultyValue(difficulty, 100f, 150f, 200f, 250f)
        else -> 0f
    }

    override fun getDescriptionParams(index: Int, difficulty: UNGP_SpecialistSettings.Difficulty): String? = when (index) {
        0 -> formatPlain(getValueByDifficulty(0, difficulty))
        1 -> formatPlain(getValueByDifficulty(1, difficulty))
        else -> null
    }

    override fun advanceInCombat(engine: CombatEngineAPI, amount: Float) {
        /* empty */
    }

    override fun applyPlayerShipInCombat(amount: Float, engine: CombatEngineAPI, ship: ShipAPI) {
        /* empty */
    }

    override fun applyEnemyShipInCombat(amount: Float, ship: ShipAPI) {
        // The flag makes later calls for the same ship return at once, so the bonus is never added
        // twice.
        if (ship.customData.containsKey(APPLIED_KEY)) return
        if (ship.isFighter || ship.isDrone) return
        ship.customData[APPLIED_KEY] = true

        ship.allWeapons.forEach { weapon ->
            when (weapon.type) {
                // Missiles, decorative, system, module and launch-bay weapons are left unchanged.
                WeaponAPI.WeaponType.MISSILE,
                WeaponAPI.WeaponType.DECORATIVE,
                WeaponAPI.WeaponType.SYSTEM,
                WeaponAPI.WeaponType.STATION_MODULE,
                WeaponAPI.WeaponType.LAUNCH_BAY -> return@forEach
                else -> {}
            }
            val spec = weapon.spec ?: return@forEach
            val currentRange = spec.maxRange
            // Example with threshold 500 and bonus 100: range 300 becomes 400, range 450 is capped
            // at 500, and ranges of 500 or more and of zero are skipped.
            if (currentRange <= 0f || currentRange >= threshold) return@forEach
            val newRange = currentRange + bonus
            // ensureClonedSpec runs before the write, and the new range is written through
            // weapon.spec again afterwards rather than through the earlier spec reference.
            weapon.ensureClonedSpec()
            weapon.spec.maxRange = newRange.coerceAtMost(threshold)
        }
    }
}
