/*
 * Restores ammo to enemy missile weapons every 30 seconds. The refill is a percentage of max ammo
 * that depends on difficulty, with at least one round. updateDifficultyCache fills the period and
 * fraction fields that applyEnemyShipInCombat reads later. A String-to-Float map kept in the
 * combat engine's customData holds each ship's next refill time, keyed by ship id. Player ships
 * and per-frame engine hooks do nothing.
 */
package cn.zaldatro.astd.campaign.integration.ungp

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.WeaponAPI
import org.lwjgl.util.vector.Vector2f
import ungp.api.rules.tags.UNGP_CombatTag
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings
import java.awt.Color

/**
 * 饱和打击：分层规则。每 30 秒为敌方导弹武器恢复部分弹药，恢复比例随难度 20/30/40/50%，至少 1 发。
 *
 * 计时按舰船 ID 存放在战斗引擎的 customData 中，每场战斗独立。
 */
class UngpSaturationStrikeRule : UngpRuleEffect(), UNGP_CombatTag {

    private var period = PERIOD
    private var ammoFraction = 0.2f

    override fun updateDifficultyCache(difficulty: UNGP_SpecialistSettings.Difficulty) {
        period = getValueByDifficulty(0, difficulty)
        // The difficulty value is a percentage, so 30 becomes 0.3.
        ammoFraction = getValueByDifficulty(1, difficulty) / 100f
    }

    override fun getValueByDifficulty(index: Int, difficulty: UNGP_SpecialistSettings.Difficulty): Float = when (index) {
        0 -> PERIOD
        1 -> difficultyValue(difficulty, 20f, 30f, 40f, 50f)
        // Index 2 only feeds the description text. The refill itself uses MIN_AMMO_RESTORED.
        2 -> 1f
        else -> 0f
    }

    override fun getDescriptionParams(index: Int, difficulty: UNGP_SpecialistSettings.Difficulty): String? = when (index) {
        0 -> formatPlain(getValueByDifficulty(0, difficulty))
        1 -> formatPlain(getValueByDifficulty(1, difficulty))
        2 -> formatPlain(getValueByDifficulty(2, difficulty))
        else -> null
    }

    override fun advanceInCombat(engine: CombatEngineAPI, amount: Float) {}

    override fun applyPlayerShipInCombat(amount: Float, engine: CombatEngineAPI, ship: ShipAPI) {}

    override fun applyEnemyShipInCombat(amount: Float, ship: ShipAPI) {
        // Zero-length frames, dead ships and hulks neither start nor advance a timer.
        if (amount <= 0f || !ship.isAlive || ship.isHulk) return
        val engine = Global.getCombatEngine() ?: return
        val timers = timers(engine)
        val now = engine.getTotalElapsedTime(false)
        // A ship seen for the first time is scheduled one period ahead, so its first refill comes
        // 30 seconds after it first appears here, not right away.
        val next = timers.getOrPut(ship.id) { now + period }
        if (now < next) return
        // The next refill is counted from now rather than from the missed deadline, so a late
        // check does not trigger refills back to back.
        timers[ship.id] = now + period

        for (weapon in ship.allWeapons) {
            if (weapon.type != WeaponAPI.WeaponType.MISSILE) continue
            if (weapon.isDecorative || weapon.isDisabled || weapon.isPermanentlyDisabled) continue
            val maxAmmo = weapon.maxAmmo
            if (maxAmmo <= 0) continue
            // With a 0.2 fraction, maxAmmo 7 gives 1.4, which truncates to 1. maxAmmo 3 gives 0.6,
            // which truncates to 0 and is then raised to 1.
            val restore = (maxAmmo * ammoFraction).toInt().coerceAtLeast(MIN_AMMO_RESTORED)
            val current = weapon.ammo
            // With current 9, max 10 and restore 2, the result is capped at 10, so the floating
            // text reads "+1".
            val loaded = (current + restore).coerceAtMost(maxAmmo)
            // A full launcher gets neither an ammo change nor floating text.
            if (loaded > current) {
                weapon.ammo = loaded
                engine.addFloatingText(
                    Vector2f(weapon.location), "+${loaded - current}", FLOATY_SIZE, FLOATY_COLOR,
                    ship, FLOATY_FLASH_FREQ, FLOATY_FLASH_DUR,
                )
            }
        }
    }

    private companion object {
        const val TIMERS_KEY = "astd_ungp_saturation_strike_timers"
        const val PERIOD = 30f
        const val MIN_AMMO_RESTORED = 1

        // 浮字外观
        const val FLOATY_SIZE = 20f
        const val FLOATY_FLASH_FREQ = 0.25f
        const val FLOATY_FLASH_DUR = 0.25f
        val FLOATY_COLOR = Color(200, 140, 255, 235)

        /**
         * The map is created on first use and is shared by every ship in this engine. The cast
         * holds as long as nothing else stores a different type under TIMERS_KEY.
         */
        @Suppress("UNCHECKED_CAST")
        fun timers(engine: CombatEngineAPI): MutableMap<String, Float> =
            engine.customData.getOrPut(TIMERS_KEY) { HashMap<String, Float>() } as MutableMap<String, Float>
    }
}
