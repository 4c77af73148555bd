/*
 * Turns each destroyed enemy warship into buffs for the surviving ships on its side that are
 * nearby. Every combat frame, advanceInCombat records qualifying enemy ships in a map kept in the
 * engine's custom data. It then removes and handles any recorded ship that is no longer alive or
 * has become a hulk. onShipDestroyed finds every same-owner non-fighter ship within radius, gives
 * each one EchoListener and calls onEcho, then draws arcs and sprites. From then on the listener
 * applies the permanent, timed and flux-drain effects in its own per-frame advance, using values
 * that updateDifficultyCache copied into the fields.
 */
package cn.zaldatro.astd.campaign.integration.ungp

import cn.zaldatro.astd.renderer.boxutil.pool.PooledCombatVfx

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.combat.EmpArcEntityAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.listeners.AdvanceableListener

import java.awt.Color

import ungp.api.rules.tags.UNGP_CombatTag
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings
import ungp.scripts.utils.UNGPUtils

import org.lazywizard.lazylib.MathUtils
import org.lwjgl.util.vector.Vector2f

/**
 * UNGP 规则：共轭回响。
 *
 * 敌方非战斗机、非无人机、非模块舰船被摧毁时，半径内与其同阵营的存活非战斗机舰船获得回响：
 * - 永久：按被摧毁舰船的舰级提升幅能容量与耗散，并同比降低承受伤害，累计至上限。
 * - 短暂：每层 10 秒内提升所有武器伤害与射速，效果随剩余时长衰减。
 * - 幅能泄散：在 3 秒内泄散一定比例幅能容量的幅能。
 */
class UngpConjugateEchoRule : UngpRuleEffect(), UNGP_CombatTag {

    // ==================== 可配置字段（按难度写入） ====================

    private var radius: Float = 500f

    /**
     * Defaults match the first column of getValueByDifficulty and hold until updateDifficultyCache
     * overwrites them. Each one is a fraction added to the permanent stack when a ship of that
     * hull size dies.
     */
    private var permFrigate: Float = 0.01f
    private var permDestroyer: Float = 0.015f
    private var permCruiser: Float = 0.02f
    private var permCapital: Float = 0.025f
    /**
     * Ceiling on the summed permanent fraction. For example, at 0.10 seven destroyer kills at
     * 0.015 each sum to 0.105 and are clipped to 0.10.
     */
    private var permCap: Float = 0.10f

    private var tempPct: Float = 0.04f
    private var fluxPct: Float = 0.04f

    /**
     * Indices 7 and 8 are not cached, because the combat code uses the TEMP_DURATION and
     * FLUX_DRAIN_DURATION constants instead.
     */
    override fun updateDifficultyCache(difficulty: UNGP_SpecialistSettings.Difficulty) {
        radius = getValueByDifficulty(0, difficulty)

        permFrigate = getValueByDifficulty(1, difficulty)
        permDestroyer = getValueByDifficulty(2, difficulty)
        permCruiser = getValueByDifficulty(3, difficulty)
        permCapital = getValueByDifficulty(4, difficulty)
        permCap = getValueByDifficulty(5, difficulty)

        tempPct = getValueByDifficulty(6, difficulty)
        fluxPct = getValueByDifficulty(9, difficulty)
    }

    /**
     * Each index picks one of four difficulty values through difficultyValue. For example, index 4
     * yields 0.025, 0.050, 0.075 or 0.100.
     */
    override fun getValueByDifficulty(index: Int, difficulty: UNGP_SpecialistSettings.Difficulty): Float =
        when (index) {
            0 -> difficultyValue(difficulty, 500f, 600f, 700f, 800f)

            1 -> difficultyValue(difficulty, 0.010f, 0.020f, 0.030f, 0.040f)
            2 -> difficultyValue(difficulty, 0.015f, 0.030f, 0.045f, 0.060f)
            3 -> difficultyValue(difficulty, 0.020f, 0.040f, 0.060f, 0.080f)
            4 -> difficultyValue(difficulty, 0.025f, 0.050f, 0.075f, 0.100f)
            5 -> difficultyValue(difficulty, 0.10f, 0.20f, 0.30f, 0.40f)

            6 -> difficultyValue(difficulty, 0.04f, 0.06f, 0.08f, 0.10f)

            7 -> TEMP_DURATION     // 固定时长，不随难度变化
            8 -> FLUX_DRAIN_DURATION

            9 -> difficultyValue(difficulty, 0.04f, 0.06f, 0.08f, 0.10f)

            else -> 0f
        }

    /**
     * Uses the same index mapping as getValueByDifficulty. Radius and durations go through
     * formatPlain and fractions through formatFraction, and unknown indices give null.
     */
    override fun getDescriptionParams(index: Int, difficulty: UNGP_SpecialistSettings.Difficulty): String? =
        when (index) {
            0 -> formatPlain(getValueByDifficulty(0, difficulty))

            1 -> formatFraction(getValueByDifficulty(1, difficulty))
            2 -> formatFraction(getValueByDifficulty(2, difficulty))
            3 -> formatFraction(getValueByDifficulty(3, difficulty))
            4 -> formatFraction(getValueByDifficulty(4, difficulty))
            5 -> formatFraction(getValueByDifficulty(5, difficulty))

            6 -> formatFraction(getValueByDifficulty(6, difficulty))
            7 -> formatPlain(getValueByDifficulty(7, difficulty))
            8 -> formatPlain(getValueByDifficulty(8, difficulty))

            9 -> formatFraction(getValueByDifficulty(9, difficulty))

            else -> null
        }

    // ==================== advanceInCombat：扫描死亡船并产生回响 ====================

    override fun advanceInCombat(engine: CombatEngineAPI, amount: Float) {
        // customData is untyped, so the cast is needed. getOrPut creates the tracking map once per
        // engine, and it then persists across frames for that battle.
        @Suppress("UNCHECKED_CAST")
        val tracked = engine.customData
            .getOrPut(TRACKED_KEY) { HashMap<String, ShipAPI>() } as MutableMap<String, ShipAPI>

        // 增量注册新船
        for (ship in engine.ships) {
            // The enemy, fighter, drone and module filters are checked only here, at registration.
            // A ship that is already dead the first time it is seen is never recorded, so it never
            // triggers an echo.
            if (!isValidTrigger(ship)) continue
            if (!ship.isAlive || ship.isHulk) continue
            if (ship.id !in tracked) tracked[ship.id] = ship
        }

        // 扫描已死船
        val iterator = tracked.iterator()
        while (iterator.hasNext()) {
            // Destructures the map entry. Only the ship is needed because the key is just its id.
            val (_, s) = iterator.next()
            if (s.isAlive && !s.isHulk) continue
            // The ship is removed before it is handled, so each death fires exactly once even if
            // the hulk stays in engine.ships.
            iterator.remove()
            onShipDestroyed(engine, s)
        }
    }

    /**
     * Left empty because all work runs from advanceInCombat.
     */
    override fun applyEnemyShipInCombat(amount: Float, ship: ShipAPI) {}

    override fun applyPlayerShipInCombat(amount: Float, engine: CombatEngineAPI, ship: ShipAPI) {}

    // ==================== 回响触发 ====================

    private fun onShipDestroyed(engine: CombatEngineAPI, dead: ShipAPI) {
        val deadSize = dead.hullSize
        val permGain = permOf(deadSize)

        for (ally in engine.ships) {
            // The dead ship itself fails this check, so it never buffs itself.
            if (!ally.isAlive || ally.isHulk) continue
            if (ally.isFighter) continue
            // Matches the dead ship's owner, so only ships on the destroyed ship's side are
            // buffed. Drones and modules are not excluded here.
            if (ally.owner != dead.owner) continue

            val dist = MathUtils.getDistance(dead.location, ally.location)
            if (dist > radius) continue

            // Reuses the ship's first EchoListener. The cap and percentages are fixed when the
            // listener is created, so a later difficulty change does not reach ships that already
            // carry one.
            val listener =
                ally.getListeners(EchoListener::class.java).firstOrNull()
                    ?: EchoListener(ally, permCap, tempPct, fluxPct).also { ally.addListener(it) }

            listener.onEcho(permGain)
            spawnVfx(engine, dead.location, ally)
        }
    }

    /**
     * Returns true only for enemy ships that are not fighters, drones or station modules.
     */
    private fun isValidTrigger(ship: ShipAPI): Boolean {
        if (!UNGPUtils.isEnemyShip(ship)) return false
        if (ship.isFighter) return false
        if (ship.isDrone) return false
        if (ship.isStationModule) return false
        return true
    }

    /**
     * Any hull size other than frigate, destroyer or cruiser falls through to the capital-ship
     * value.
     */
    private fun permOf(size: ShipAPI.HullSize) =
        when (size) {
            ShipAPI.HullSize.FRIGATE -> permFrigate
            ShipAPI.HullSize.DESTROYER -> permDestroyer
            ShipAPI.HullSize.CRUISER -> permCruiser
            else -> permCapital
        }

    // ==================== VFX ====================

    private fun spawnVfx(engine: CombatEngineAPI, from: Vector2f, to: ShipAPI) {
        // Draws between 3 and 6 arcs, each from the death point to the buffed ship with a random
        // thickness of 8 to 16.
        val arcCount = MathUtils.getRandomNumberInRange(3, 6)
        repeat(arcCount) {
            val arc =
                engine.spawnEmpArcVisual(
                    from,
                    null,
                    Vector2f(to.location),
                    to,
                    MathUtils.getRandomNumberInRange(8f, 16f),
                    ARC_FRINGE,
                    ARC_CORE,
                    arcParams(),
                )
            // Set to single flicker mode so that each arc plays once.
            arc.setSingleFlickerMode(true)
        }
        // Scatters five small sprites within the ship's collision radius, each with a random drift
        // of up to 30 on each axis.
        repeat(JITTER_COUNT) {
            val offset = MathUtils.getRandomPointInCircle(ZERO, to.collisionRadius)
            PooledCombatVfx.spawnSprite(
                engine,
                JITTER_POOL,
                to.location.x + offset.x,
                to.location.y + offset.y,
                MathUtils.getRandomNumberInRange(-30f, 30f),
                MathUtils.getRandomNumberInRange(-30f, 30f),
                0f,
                0f,
                MathUtils.getRandomNumberInRange(4f, 7f),
                MathUtils.getRandomNumberInRange(4f, 7f),
                0f,
                0f,
                JITTER_COLOR,
                JITTER_EMISSIVE,
                0.05f,
                0.2f,
                0.75f,
            )
        }
    }

    // ==================== EchoListener ====================

    /**
     * 绑在每个被回响命中的 ally 身上，维护：
     * - 永久层数（cap 到 permCap）
     * - 短暂 buff（每层 10 秒独立倒计时，效果随剩余时长线性衰减）
     * - 幅能泄散
     */
    class EchoListener(
        private val ship: ShipAPI,
        private val permCap: Float,
        private val tempPct: Float,
        private val fluxPct: Float,
    ) : AdvanceableListener {

        private val tempLayers = mutableListOf<TempLayer>()
        private val fluxDrains = mutableListOf<FluxDrain>()
        private var permanent: Float = 0f

        /**
         * Every echo adds one timed layer and one flux drain, while the permanent value only grows
         * until it reaches permCap.
         */
        fun onEcho(permGain: Float) {
            permanent = (permanent + permGain).coerceAtMost(permCap)
            tempLayers.add(TempLayer(TEMP_DURATION))

            // 泄散：当前幅能容量 * fluxPct，分 FLUX_DRAIN_DURATION 秒线性释放
            val cap = ship.mutableStats.fluxCapacity.modifiedValue
            // The amount is fixed from the capacity at the moment of the echo. For example,
            // capacity 10000 at 0.04 gives 400 flux drained over 3 seconds, about 133.3 per
            // second.
            fluxDrains.add(FluxDrain(fluxPct * cap, FLUX_DRAIN_DURATION))
        }

        override fun advance(amount: Float) {
            // Detaches the listener once its ship dies, which stops all further effects.
            if (!ship.isAlive || ship.isHulk) {
                ship.removeListener(this)
                return
            }
            // On zero-length frames, layers do not decay and flux is not drained.
            if (amount <= 0f) return
            val stats = ship.mutableStats

            // 永久效果：按累计值直接应用
            if (permanent > 0f) {
                // Reapplying the modifiers with the same STAT_ID each frame replaces the previous
                // modifier rather than stacking it. For example, a permanent value of 0.015 gives
                // +1.5% capacity and dissipation and a damage-taken multiplier of 0.985.
                val p = permanent * 100f
                stats.fluxCapacity.modifyPercent(STAT_ID, p)
                stats.fluxDissipation.modifyPercent(STAT_ID, p)

                // 伤害承受同比降低
                val mult = 1f - permanent
                stats.hullDamageTakenMult.modifyMult(STAT_ID, mult)
                stats.armorDamageTakenMult.modifyMult(STAT_ID, mult)
                stats.shieldDamageTakenMult.modifyMult(STAT_ID, mult)
            }

            // 短暂层：每层独立 10s 倒计时，贡献随剩余时长线性衰减
            var activeTemp = 0f
            val tIt = tempLayers.iterator()
            while (tIt.hasNext()) {
                val layer = tIt.next()
                layer.remaining -= amount
                if (layer.remaining <= 0f) {
                    tIt.remove()
                } else {
                    // Each layer contributes in proportion to its remaining time. For example, at
                    // tempPct 0.04, a fresh layer (10 s) plus one at 5 s give 0.04 + 0.02 = 0.06,
                    // which means +6% damage and a rate-of-fire multiplier of 1.06.
                    activeTemp += tempPct * (layer.remaining / TEMP_DURATION)
                }
            }
            if (activeTemp > 0f) {
                val pct = activeTemp * 100f
                stats.ballisticWeaponDamageMult.modifyPercent(STAT_ID, pct)
                stats.energyWeaponDamageMult.modifyPercent(STAT_ID, pct)
                stats.missileWeaponDamageMult.modifyPercent(STAT_ID, pct)

                stats.ballisticRoFMult.modifyMult(STAT_ID, 1f + activeTemp)
                stats.energyRoFMult.modifyMult(STAT_ID, 1f + activeTemp)
                stats.missileRoFMult.modifyMult(STAT_ID, 1f + activeTemp)
            }

            // 幅能泄散
            val fIt = fluxDrains.iterator()
            while (fIt.hasNext()) {
                val drain = fIt.next()
                // The last step is clamped to what remains, so the total drained equals the amount
                // set in onEcho. For example, at 133.3 per second and a 0.016 s frame, about 2.13
                // is drained.
                val step = (drain.rate * amount).coerceAtMost(drain.remaining)
                drain.remaining -= step
                if (step > 0f) dissipateFlux(step)
                if (drain.remaining <= 0f) fIt.remove()
            }
        }

        // 先泄散软幅能，不足部分再扣除硬幅能
        private fun dissipateFlux(amount: Float) {
            val tracker = ship.fluxTracker
            val hard = tracker.hardFlux
            // Soft flux is current flux minus hard flux, floored at zero. For example, current
            // 1000 and hard 800 leave 200 soft, so a 300 request takes 200 soft flux and 100 hard
            // flux.
            val soft = (tracker.currFlux - hard).coerceAtLeast(0f)
            val dSoft = amount.coerceAtMost(soft)
            if (dSoft > 0f) tracker.decreaseFlux(dSoft)
            val dHard = amount - dSoft
            if (dHard > 0f) {
                // Lowers hard flux directly, then lowers current flux by the same amount while
                // keeping it no lower than the new hard flux.
                tracker.hardFlux = (hard - dHard).coerceAtLeast(0f)
                tracker.currFlux = (tracker.currFlux - dHard).coerceAtLeast(tracker.hardFlux)
            }
        }

        private class TempLayer(var remaining: Float)

        private class FluxDrain(var remaining: Float, totalDuration: Float) {
            /**
             * The rate is computed once from the starting amount, so the drain is linear over the
             * whole duration.
             */
            val rate: Float = remaining / totalDuration
        }

        companion object {
            /**
             * Shared id for every stat modifier this listener sets, so each modifier can be
             * replaced in place.
             */
            private const val STAT_ID = "astd_ungp_conjugate_echo"
        }
    }

    // ==================== 常量与可复用 VFX 参数 ====================

    companion object {
        /**
         * Key into engine.customData for the map of tracked ships, keyed by ship id.
         */
        private const val TRACKED_KEY = "astd_ungp_conjugate_echo_tracked"
        /**
         * Lifetime in seconds of each timed layer, which is also the divisor for its linear decay.
         */
        private const val TEMP_DURATION = 10f
        private const val FLUX_DRAIN_DURATION = 3f
        private const val JITTER_COUNT = 5

        private val ARC_FRINGE = Color(150, 80, 255, 200)
        private val ARC_CORE = Color(230, 210, 255, 230)
        private val JITTER_COLOR = Color(186, 120, 255, 140)
        private val JITTER_EMISSIVE = Color(232, 205, 255, 200)

        private val JITTER_POOL =
            PooledCombatVfx.SpritePoolKey(
                "graphics/fx/particlealpha32sq.png",
                CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER,
            )

        private val ZERO = Vector2f(0f, 0f)

        /**
         * Builds a new params object on each call, so every arc gets its own instance.
         */
        private fun arcParams(): EmpArcEntityAPI.EmpArcParams =
            EmpArcEntityAPI.EmpArcParams().apply {
                segmentLengthMult = 5f
                zigZagReductionFactor = 0.12f
                fadeOutDist = 72f
                minFadeOutMult = 12f
                flickerRateMult = 0.3f
            }
    }
}
