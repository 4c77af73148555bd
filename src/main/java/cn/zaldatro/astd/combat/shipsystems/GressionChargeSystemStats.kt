/*
 * Runs a dash ship system with three stages: charge, lock-on sprint and a cone impact. apply()
 * routes each frame by system state: IN resets the sprint machine, ACTIVE runs sprintFrame, and
 * OUT runs finishIfPending. State that must survive across frames is kept in a ChargeState, stored
 * in the combat engine's customData under a per-ship key. Every release path goes through
 * releaseBuffs, which clears stat modifiers, engine visuals and the shared mass marker. The impact
 * is resolved at most once per sprint, whichever of sprintFrame or finishIfPending first sees the
 * sprint become settled.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.api.AstdLog
import cn.zaldatro.astd.api.combat.ConeImpactSpec
import cn.zaldatro.astd.combat.hullmods.arc.VectorBoostThrusterTuning
import cn.zaldatro.astd.combat.shipsystems.GressionChargeMath.Phase
import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl
import cn.zaldatro.astd.internal.i18n.I18n

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.MutableShipStatsAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ShipSystemAPI
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.State
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.StatusData

import org.apache.log4j.Logger
import org.lwjgl.util.vector.Vector2f
import kotlin.math.cos
import kotlin.math.sin

/**
 * 贯虹突进系统：原版 `BaseShipSystemScript`。
 *
 * IN 充能 → ACTIVE 冲刺：沿航向锁速 + 速度/受伤/转向 buff + 质量放大 + 引擎喷口与抖屏视效
 * + `GressionCollisionTrigger` 监听碰撞 → 命中后结算一次锥形冲击并 deactivate；
 * OUT 时若尚未结算，同样结算一次冲击；随后释放 buff 并恢复质量。
 *
 * 状态机见 [GressionChargeMath]；质量写回与 [VectorBoostThrusterTuning] 共用 owner/基准质量键。
 * 状态文本走 i18n。
 */
class GressionChargeSystemStats : BaseShipSystemScript() {

    /**
     * Logger shared through AstdLog; warnings reach it only through logOnce.
     */
    private val log: Logger = AstdLog.logger
    /** 防刷：记一次性告警点，每个告警点只打印一次。 */
    private val warnedSites = HashSet<String>()

    /** 跨帧状态：以 [stateKey] 存于战斗引擎 customData。 */
    private class ChargeState(val collision: GressionCollisionTrigger) {
        // Sprint snapshot that is replaced, never mutated in place; sprintFrame compares the old
        // and new values to detect the single frame when settlement happens.
        var sprint: GressionChargeMath.Sprint = GressionChargeMath.Sprint()
        // This instance is reused and overwritten with set() in rememberLocation, so no new vector
        // is allocated each frame; hasLastLocation guards its first use by the trail.
        var lastLocation: Vector2f = Vector2f()
        var hasLastLocation: Boolean = false
        /** 本次冲刺是否已写入 buff（避免每帧重复写入）。 */
        var buffsApplied: Boolean = false
        // Held for the life of the ChargeState, so it is dropped together with the state when
        // releaseAll removes the key.
        val trailSampler: GressionChargeVfx.TrailSampler = GressionChargeVfx.TrailSampler()
    }

    /**
     * Guard order matters: non-ship entities are skipped with a one-time warning, while a hulk
     * releases everything even when the game is paused, so a destroyed ship never keeps its buffs.
     */
    override fun apply(stats: MutableShipStatsAPI, id: String, state: State, effectLevel: Float) {
        val ship = stats.entity as? ShipAPI
        if (ship == null) {
            logOnce("entity", "[ASTD] 贯虹突进 apply 收到非舰船实体，系统状态未推进（id=$id）")
            return
        }
        val engine = Global.getCombatEngine() ?: return
        if (ship.isHulk) {
            releaseAll(engine, ship, stats, id)
            return
        }
        // A paused game stops all later work, so no sprint frame, speed lock or trail segment runs
        // twice over the same position.
        if (engine.isPaused) return

        val key = stateKey(ship)
        when (state) {
            // IDLE and COOLDOWN always drop the per-ship state and detach the collision listener,
            // so the next use builds a fresh ChargeState.
            State.IDLE, State.COOLDOWN -> {
                releaseAll(engine, ship, stats, id)
                return
            }
            else -> Unit
        }
        val system = ship.system ?: run {
            releaseAll(engine, ship, stats, id)
            return
        }

        // The listener is attached only when the state is first created; releaseAll detaches this
        // same instance, so one activation leaves exactly one listener on the ship.
        val charge = engine.customData.getOrPut(key) {
            val collider = GressionCollisionTrigger(ship)
            ship.addListener(collider)
            ChargeState(collider)
        } as ChargeState
        // Owner 0 picks the player-side difficulty values in every tuning lookup below.
        val isPlayerSide = ship.owner == 0

        if (state == State.IN || state == State.ACTIVE) {
            GressionChargeVfx.updateWrap(engine, ship)
        }

        when (state) {
            State.IN -> {
                // 充能阶段：状态机置为 CHARGING，并记录当前位置供航迹使用。
                charge.sprint = GressionChargeMath.Sprint(phase = Phase.CHARGING)
                rememberLocation(charge, ship)
            }
            State.ACTIVE -> sprintFrame(engine, ship, system, stats, id, charge, isPlayerSide)
            State.OUT -> finishIfPending(engine, ship, system, stats, id, charge, isPlayerSide)
            else -> Unit
        }
    }

    /**
     * The engine may call this outside apply, so it runs the same full release as IDLE and
     * COOLDOWN.
     */
    override fun unapply(stats: MutableShipStatsAPI, id: String) {
        val ship = stats.entity as? ShipAPI ?: return
        val engine = Global.getCombatEngine() ?: return
        releaseAll(engine, ship, stats, id)
    }

    /**
     * Only status row 0 is shown; IDLE and COOLDOWN return null and show no text.
     */
    override fun getStatusData(index: Int, state: State, effectLevel: Float): StatusData? {
        if (index != 0) return null
        val key = when (state) {
            State.IN -> "system.gression_charge.status.in"
            State.ACTIVE -> "system.gression_charge.status.active"
            State.OUT -> "system.gression_charge.status.out"
            else -> return null
        }
        return StatusData(I18n.get(I18n.Categories.MOD, key), false)
    }

    private fun sprintFrame(engine: CombatEngineAPI, ship: ShipAPI, system: ShipSystemAPI,
                            stats: MutableShipStatsAPI, id: String,
                            charge: ChargeState, isPlayerSide: Boolean) {
        // 首次到 ACTIVE 入口：状态机推进 + buff 写入。
        if (charge.sprint.phase != Phase.SPRINTING && !charge.sprint.settled) {
            // This runs once per sprint: later frames already see SPRINTING, and a settled sprint
            // is never restarted within the same activation.
            charge.sprint = GressionChargeMath.beginSprint(charge.sprint)
            charge.collision.armed = true
        }
        // buffsApplied stops stats and mass from being written again on every frame; it is reset
        // wherever releaseBuffs runs.
        if (charge.buffsApplied.not() && !charge.sprint.settled) {
            applyBuffs(engine, ship, stats, id, isPlayerSide)
            charge.buffsApplied = true
        }
        // 冲刺每帧：引擎喷口 + 抖屏 + 锁速 + 航迹。
        if (!charge.sprint.settled) {
            GressionChargeVfx.driveEngines(engine, ship)
            GressionChargeVfx.jitter(ship, id, 1f)
            // Once the collision has triggered, the speed lock stops, so the ship's velocity after
            // contact is not forced forward again.
            if (!charge.collision.triggered) lockSprintSpeed(ship)
            // 航迹：上一帧位置到本帧位置的位移片段。
            if (charge.hasLastLocation) GressionChargeVfx.trail(engine, ship, charge.lastLocation, ship.location, charge.trailSampler)
        }
        // 把碰撞触发结果映射到状态机。
        val before = charge.sprint
        // Called every frame; settled flips from false to true at most once, and the check below
        // acts only on that transition.
        charge.sprint = GressionChargeMath.onCollision(before, charge.collision.triggered)
        if (before.settled.not() && charge.sprint.settled) {
            // 刚结算：冲击结算 + 提前退出系统。
            charge.collision.armed = false
            resolveImpact(engine, ship, isPlayerSide)
            releaseBuffs(engine, ship, stats, id)
            charge.buffsApplied = false
            // Ending early pushes the system into OUT, where finishIfPending finds DONE and
            // settled and only releases again.
            system.deactivate()
        }
        // Recorded after the trail call, so the next frame's segment starts at this frame's end
        // point.
        rememberLocation(charge, ship)
    }

    private fun finishIfPending(engine: CombatEngineAPI, ship: ShipAPI, system: ShipSystemAPI,
                                stats: MutableShipStatsAPI, id: String,
                                charge: ChargeState, isPlayerSide: Boolean) {
        // The sprint was already settled in sprintFrame, so no second impact happens here; only
        // the buffs are cleared.
        if (charge.sprint.phase == Phase.DONE && charge.sprint.settled) {
            releaseBuffs(engine, ship, stats, id)
            charge.buffsApplied = false
            return
        }
        val before = charge.sprint
        // Covers a sprint that ran out without a collision: if this transition settles it, the
        // impact still fires once, at the ship's position at end of run.
        charge.sprint = GressionChargeMath.onSprintEnd(before)
        if (before.settled.not() && charge.sprint.settled) {
            charge.collision.armed = false
            resolveImpact(engine, ship, isPlayerSide)
        }
        releaseBuffs(engine, ship, stats, id)
        charge.buffsApplied = false
        // The check keeps deactivate from being called when the system has already left ACTIVE.
        if (system.state == ShipSystemAPI.SystemState.ACTIVE) system.deactivate()
    }

    /** 沿船体前向把速度锁定在当前最高速度；熄火或最高速度无效时不干预。 */
    private fun lockSprintSpeed(ship: ShipAPI) {
        val controller = ship.engineController
        if (controller != null && controller.isFlamedOut) return // 熄火时不锁速。
        val speedCap = ship.maxSpeed
        if (speedCap.isNaN() || speedCap <= 0f) return

        // 沿船体前向钳速（不按速度方向）。
        val facing = Math.toRadians(ship.facing.toDouble())
        // Sets the full velocity, not just a cap, using facing rather than heading. Example:
        // facing 90 and maxSpeed 300 give roughly (0, 300) whatever the drift was.
        ship.velocity.set(cos(facing).toFloat() * speedCap, sin(facing).toFloat() * speedCap)
    }

    private fun applyBuffs(engine: CombatEngineAPI, ship: ShipAPI, stats: MutableShipStatsAPI,
                           id: String, isPlayerSide: Boolean) {
        // Every value comes from the difficulty tuning, split by side, so player and AI ships can
        // sprint differently.
        val tuning = DifficultyTuningImpl
        val speedPercent = GressionChargeTuning.speedPercent(tuning, isPlayerSide)
        // 冲刺内提高最高速度与加速度，压低转向。
        stats.maxSpeed.modifyPercent(id, speedPercent)
        stats.acceleration.modifyPercent(id, speedPercent)
        // The multiplier 0.2 keeps a fifth of turning; for example, 60 deg/s becomes 12 deg/s,
        // which keeps the dash nearly straight.
        stats.maxTurnRate.modifyMult(id, GressionChargeTuning.TURN_RETAIN)
        stats.turnAcceleration.modifyMult(id, GressionChargeTuning.TURN_RETAIN)

        val dmgTaken = GressionChargeTuning.damageTakenMult(tuning, isPlayerSide)
        stats.hullDamageTakenMult.modifyMult(id, dmgTaken)
        stats.armorDamageTakenMult.modifyMult(id, dmgTaken)
        stats.shieldDamageTakenMult.modifyMult(id, dmgTaken)
        stats.empDamageTakenMult.modifyMult(id, dmgTaken)

        // 质量放大：写入与向量推进器共用的质量 owner 标记，再按缓存的基准质量缩放。
        val ownerKey = VectorBoostThrusterTuning.massOwnerKey(ship.id)
        engine.customData[ownerKey] = true
        // When no base mass can be claimed, mass stays untouched for this activation, because
        // buffsApplied is still set afterward; the warning is logged only once per ship.
        GressionChargeTuning.claimBaseMass(engine.customData, ship.id, ship.mass)?.let { base ->
            ship.mass = GressionChargeTuning.scaledMass(base, GressionChargeTuning.massMultiplier(tuning.valueFor(GressionChargeTuning.MASS_BONUS, isPlayerSide)))
        } ?: run {
            logOnce("mass-$ownerKey", "[ASTD] 贯虹突进无法缓存基准质量，本帧不写质量（ship=${ship.id}）")
        }
    }

    /**
     * The state is looked up again instead of passed in, so the collision trigger is disarmed even
     * when this is called from releaseAll or unapply.
     */
    private fun releaseBuffs(engine: CombatEngineAPI, ship: ShipAPI, stats: MutableShipStatsAPI, id: String) {
        val charge = engine.customData[stateKey(ship)] as? ChargeState
        charge?.collision?.armed = false
        GressionChargeVfx.releaseEngines(engine, ship)

        stats.maxSpeed.unmodify(id)
        stats.acceleration.unmodify(id)
        stats.maxTurnRate.unmodify(id)
        stats.turnAcceleration.unmodify(id)
        stats.hullDamageTakenMult.unmodify(id)
        stats.armorDamageTakenMult.unmodify(id)
        stats.shieldDamageTakenMult.unmodify(id)
        stats.empDamageTakenMult.unmodify(id)

        // 质量回写。
        releaseMass(engine, ship)
    }

    /**
     * 质量回写：移除与 [VectorBoostThrusterTuning] 共用的质量 owner 标记，
     * 若缓存了有效的基准质量则将其全额恢复。
     */
    private fun releaseMass(engine: CombatEngineAPI, ship: ShipAPI) {
        // Mass is restored from the shared base key, not from a local copy; a missing or
        // non-positive base leaves the current mass as it is.
        engine.customData.remove(VectorBoostThrusterTuning.massOwnerKey(ship.id))
        (engine.customData[VectorBoostThrusterTuning.massBaseKey(ship.id)] as? Float)?.let { base ->
            if (base > 0f) ship.mass = base
        }
    }

    private fun releaseAll(engine: CombatEngineAPI, ship: ShipAPI, stats: MutableShipStatsAPI, id: String) {
        releaseBuffs(engine, ship, stats, id)
        // releaseBuffs runs first, while the state still exists, so it can disarm the trigger
        // before the listener is removed.
        val charge = engine.customData.remove(stateKey(ship)) as? ChargeState
        charge?.collision?.let { ship.removeListener(it) }
    }

    private fun resolveImpact(engine: CombatEngineAPI, ship: ShipAPI, isPlayerSide: Boolean) {
        val start = bowPoint(ship)
        val facing = Math.toRadians(ship.facing.toDouble())
        val dir = Vector2f(cos(facing).toFloat(), sin(facing).toFloat())
        // Energy damage in a cone from the bow along facing; the filter accepts everything, and
        // ships, missiles and asteroids are all included.
        val impact = ConeImpactSpec(
            origin = start,
            direction = dir,
            halfAngleDeg = GressionChargeTuning.halfAngleDeg(DifficultyTuningImpl.valueFor(GressionChargeTuning.CONE_ARC_DEG, isPlayerSide)),
            range = GressionChargeTuning.coneRange(DifficultyTuningImpl, isPlayerSide),
            damage = GressionChargeTuning.coneDamage(DifficultyTuningImpl, isPlayerSide),
            damageType = DamageType.ENERGY,
            sourceShip = ship,
            owner = ship.owner,
            filter = { true },
            hitShips = true,
            hitMissiles = true,
            hitAsteroids = true,
        )
        // 锥形冲击视效。
        GressionChargeVfx.spawnImpact(engine, start, dir, impact.range, impact.halfAngleDeg)
        // 冲击推力，来源为本舰。
        GressionImpactPush.spawn(engine, ship, impact)
    }

    /** 船头点的世界坐标。 */
    private fun bowPoint(ship: ShipAPI): Vector2f {
        val facing = Math.toRadians(ship.facing.toDouble())
        // Collision radius is used as the bow offset. Example: location (100, 50), facing 0 and
        // radius 80 give (180, 50).
        val offset = ship.collisionRadius
        return Vector2f(
            ship.location.x + cos(facing).toFloat() * offset,
            ship.location.y + sin(facing).toFloat() * offset,
        )
    }

    private fun rememberLocation(charge: ChargeState, ship: ShipAPI) {
        charge.lastLocation.set(ship.location)
        charge.hasLastLocation = true
    }

    /**
     * The key includes the ship id, so each ship using this script keeps its own ChargeState in
     * the shared customData.
     */
    private fun stateKey(ship: ShipAPI): String = STATE_KEY_PREFIX + ship.id

    private fun logOnce(site: String, message: String) {
        // HashSet.add returns false for a site already seen, so each site warns only once for the
        // life of this script instance.
        if (warnedSites.add(site)) log.warn(message)
    }

    companion object {
        private const val STATE_KEY_PREFIX = "astd_gression_charge_state:"
    }
}
