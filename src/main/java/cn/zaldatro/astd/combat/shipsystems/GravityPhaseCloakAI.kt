/*
 * Runs a phase-cloak ship system once per combat frame. Every frame it updates the phase timers
 * and decays the two intent windows. Every 0.2 s it samples a situation snapshot and runs three
 * trees in a fixed order: toggle first, then flank and vent, which both take the toggle order as
 * input. Flank and vent orders become host AI flags or a VENT_FLUX command. The toggle order
 * issues TOGGLE_SHIELD_OR_PHASE_CLOAK only after the 0.5 s guard has elapsed. init must run first,
 * because advance returns at once while ship or engine is null.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseDecisionContext
import cn.zaldatro.astd.combat.shipsystems.base.PhaseOrder

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ShipCommand
import com.fs.starfarer.api.combat.ShipSystemAIScript
import com.fs.starfarer.api.combat.ShipSystemAPI
import com.fs.starfarer.api.combat.ShipwideAIFlags
import com.fs.starfarer.api.util.IntervalUtil

import org.apache.log4j.Logger
import org.lwjgl.util.vector.Vector2f

/**
 * 引力相位专属 AI —— 规则引擎框架。
 *
 * 以 [com.fs.starfarer.api.combat.ShipSystemAIScript] 作为宿主入口，内部委托给：
 *
 * - [GravityPhaseSituationSampler]：把幅能、威胁、目标、系统状态折成 [cn.zaldatro.astd.combat.shipsystems.base.PhaseSituation] 快照；
 * - [PhaseToggleTree]：系统开关根节点（下潜 / 上浮），输出 [PhaseOrder]；
 * - [FlankAttackTree]：目标身后机动决策（backoff / drive / hold spot），输出 [FlankOrder]；
 * - [FluxVentTree]：排散决策（抑制 / 排散），输出 [VentOrder]。
 *
 * 最终通过标准 [ShipCommand] 与 AI 标志位回写宿主：
 * - SYSTEM 轴：[ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK]；
 * - FLANK 轴：BACK_OFF / DO_NOT_BACK_OFF 标志位 + PHASE_ATTACK_RUN / PHASE_ATTACK_RUN_IN_GOOD_SPOT 意图；
 * - VENT 轴：DO_NOT_VENT 标志位 / [ShipCommand.VENT_FLUX]。
 *
 * 意图窗口 [flankIntentRemaining] / [pressIntentRemaining]：下潜时装填、离开相位时归零、随时间衰减。
 *
 * 节流通过 [IntervalUtil] 每 0.2s 采样一次。
 */
class GravityPhaseCloakAI : ShipSystemAIScript {

    /**
     * Both stay null until init, and advance does nothing while either is null.
     */
    private var ship: ShipAPI? = null
    private var engine: CombatEngineAPI? = null

    private val sampler = GravityPhaseSituationSampler()
    /**
     * Its lastFiredRuleId is read only for logging, right after decide in the same tick.
     */
    private val toggleTree = PhaseToggleTree()
    private val flankTree = FlankAttackTree()
    private val ventTree = FluxVentTree()

    /**
     * Minimum and maximum are both 0.2 s, so samples fire at a fixed period with no random spread.
     */
    private val scanInterval = IntervalUtil(PhaseToggleTree.SCAN_INTERVAL_SEC, PhaseToggleTree.SCAN_INTERVAL_SEC)

    // 持续时间指标：由 advance 累加，传给采样器
    private var phaseActiveTime: Float = 0f
    /**
     * Starts at 2.5 s rather than 0, so the first sample reports the ship as already 2.5 s out of
     * phase instead of just surfaced.
     */
    private var timeSinceUnphase: Float = PhaseToggleTree.MIN_UNPHASE_TIME_SEC

    // 防止反复开关：距上一次开关指令的时间
    private var toggleGuardElapsed: Float = TOGGLE_GUARD_SEC

    // FLANK 轴：绕后进攻意图窗口，仅在下潜时装填
    private var flankIntentRemaining: Float = 0f
    // 最近一次装填时的窗口总时长
    private var flankIntentWindowArmed: Float = FlankAttackTree.FLANK_INTENT_SEC
    // 迫近意图窗口：目标超出有效射程时于下潜时装填
    private var pressIntentRemaining: Float = 0f
    // 强制上浮的保持时长，由 PhaseToggleTree 逐次推算
    private var forcedSurfaceHoldSec: Float = 0f

    override fun init(
        ship: ShipAPI,
        system: ShipSystemAPI,
        flags: ShipwideAIFlags,
        engine: CombatEngineAPI
    ) {
        this.ship = ship
        this.engine = engine
        // 立即就绪首次采样，避免 0.2s 内空窗
        scanInterval.forceIntervalElapsed()
    }

    override fun advance(
        amount: Float,
        missileDangerDir: Vector2f?,
        collisionDangerDir: Vector2f?,
        target: ShipAPI?
    ) {
        val ship = this.ship ?: return
        val engine = this.engine ?: return
        if (engine.isPaused || ship.isHulk || !ship.isAlive) return
        // Prefers the phase-cloak slot and falls back to the regular system. With neither, the AI
        // does nothing.
        val system = ship.phaseCloak ?: ship.system ?: return
        // Returning here also skips timer upkeep, so every timer freezes while defenses are
        // disabled.
        if (ship.isDefenseDisabled) return

        // IN and ACTIVE count as phased. OUT, COOLDOWN and IDLE count as out of phase.
        val isActive = system.state == ShipSystemAPI.SystemState.IN ||
            system.state == ShipSystemAPI.SystemState.ACTIVE

        // 持续时间累加：在相位内不累加 timeSinceUnphase；离相后不累加 phaseActiveTime
        if (isActive) {
            // The DO_NOT_VENT flag set below lasts 0.3 s and is renewed every frame, so venting
            // stays blocked for the whole time the ship is phased.
            phaseActiveTime += amount
            timeSinceUnphase = 0f
            // 相位中禁止排散幅能
            ship.aiFlags.setFlag(ShipwideAIFlags.AIFlags.DO_NOT_VENT, 0.3f)
        } else {
            // During OUT, timeSinceUnphase already counts but phaseActiveTime keeps its value,
            // because it is cleared only in IDLE or COOLDOWN.
            timeSinceUnphase += amount
            // IDLE / COOLDOWN 时清零相位持续时间
            if (system.state == ShipSystemAPI.SystemState.IDLE ||
                system.state == ShipSystemAPI.SystemState.COOLDOWN) {
                phaseActiveTime = 0f
            }
            // 已离开相位：绕后 / 迫近意图不再有意义，立即清零
            flankIntentRemaining = 0f
            pressIntentRemaining = 0f
        }

        // 开关保护计时
        toggleGuardElapsed += amount

        // 意图窗口衰减（无论相位处于何种状态均需倒数）
        flankIntentRemaining = (flankIntentRemaining - amount).coerceAtLeast(0f)
        // Decay runs every frame, not only on scan ticks, so a 3.0 s window at 60 fps runs out
        // after about 180 frames.
        pressIntentRemaining = (pressIntentRemaining - amount).coerceAtLeast(0f)

        // 节流
        scanInterval.advance(amount)
        // Everything below runs only on scan ticks. The 0.5 s flags set below outlast the 0.2 s
        // period, so a decision that repeats keeps its flag set without gaps.
        if (!scanInterval.intervalElapsed()) return

        // 采样 + 决策
        val sampled = sampler.sample(
            engine = engine,
            ship = ship,
            cloak = system,
            phased = isActive,
            target = target,
            phaseActiveTime = phaseActiveTime,
            timeSinceUnphase = timeSinceUnphase,
            flankIntentRemaining = flankIntentRemaining,
            flankIntentWindowArmed = flankIntentWindowArmed,
            pressIntentRemaining = pressIntentRemaining
        )
        // The previous hold is fed back in, so the hold carries over from tick to tick. The
        // sampler never receives it, which is why its snapshot is copied with the new value.
        forcedSurfaceHoldSec = PhaseToggleTree.nextForcedSurfaceHoldSec(sampled, forcedSurfaceHoldSec)
        val situation = sampled.copy(forcedSurfaceHoldSec = forcedSurfaceHoldSec)

        // 相位冷却中且硬幅能高或结构低时，若与敌交战则后撤
        if (!isActive
            && system.state == ShipSystemAPI.SystemState.COOLDOWN
            && (ship.hardFluxLevel >= BACKOFF_HARD_FLUX || ship.hullLevel < BACKOFF_HULL_LEVEL)
            && situation.engagedEnemyNear) {
            // Example: in COOLDOWN with hardFluxLevel 0.6, or hullLevel 0.25, and an engaged enemy
            // near, the ship backs off for 0.5 s. The flag is renewed every tick while these
            // conditions hold.
            ship.aiFlags.setFlag(ShipwideAIFlags.AIFlags.BACK_OFF, 0.5f)
        }

        // 先跑 SYSTEM 树，FLANK / VENT 树以其决策为输入
        val cloakOrder = toggleTree.decide(PhaseDecisionContext(situation))
        // The flank and vent trees get this tick's cloakOrder even when the guard below stops that
        // order from being sent.
        val flankOrder = flankTree.decide(PhaseDecisionContext(situation, cloakOrder))
        val ventOrder = ventTree.decide(PhaseDecisionContext(situation, cloakOrder))

        // VENT 轴对宿主的写回
        when (ventOrder) {
            VentOrder.SUPPRESS -> {
                // Renewed each 0.2 s tick for 0.5 s, so suppression lapses about 0.5 s after the
                // vent tree stops choosing it.
                ship.aiFlags.setFlag(ShipwideAIFlags.AIFlags.DO_NOT_VENT, VENT_SUPPRESS_FLAG_SEC)
            }
            VentOrder.VENT -> {
                // The vent command is written at once and is not gated by the toggle guard.
                ship.giveCommand(ShipCommand.VENT_FLUX, null, 0)
            }
            VentOrder.NONE -> { /* 不干预 */ }
        }

        // FLANK 轴对宿主的写回：
        // BACKOFF   → 强制 BACK_OFF；
        // DRIVE     → DO_NOT_BACK_OFF + PHASE_ATTACK_RUN；
        // HOLD_SPOT → DO_NOT_BACK_OFF + PHASE_ATTACK_RUN_IN_GOOD_SPOT；
        // NONE      → 旁听，不触碰宿主意图
        when (flankOrder) {
            FlankOrder.BACKOFF -> {
                // Uses the same 0.5 s duration as the other flank flags, so each one lapses soon
                // after the flank tree stops choosing it.
                ship.aiFlags.setFlag(ShipwideAIFlags.AIFlags.BACK_OFF, 0.5f)
            }
            FlankOrder.DRIVE -> {
                ship.aiFlags.setFlag(ShipwideAIFlags.AIFlags.DO_NOT_BACK_OFF, 0.5f)
                ship.aiFlags.setFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN, 0.5f)
            }
            FlankOrder.HOLD_SPOT -> {
                ship.aiFlags.setFlag(ShipwideAIFlags.AIFlags.DO_NOT_BACK_OFF, 0.5f)
                ship.aiFlags.setFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN_IN_GOOD_SPOT, 0.5f)
            }
            FlankOrder.NONE -> { /* 旁听 */ }
        }

        // The guard blocks only the toggle, because the vent and flank write-backs above have
        // already happened. After a toggle at time t, the next one is possible on the first tick
        // at or after t + 0.5 s, which is t + 0.6 s on 0.2 s ticks.
        if (toggleGuardElapsed < TOGGLE_GUARD_SEC) return

        when (cloakOrder) {
            PhaseOrder.DIVE -> {
                val tag = "[GravityPhaseAI] ${ship.name} 下潜：" +
                    "rule=${toggleTree.lastFiredRuleId} " +
                    "hardFlux=${"%.2f".format(situation.hardFluxLevel)} " +
                    "flux=${"%.2f".format(situation.fluxLevel)} " +
                    "near=${"%.0f".format(situation.incomingNearDamage)} " +
                    "soon=${"%.0f".format(situation.incomingSoonDamage)} " +
                    "engaged=${situation.engagedEnemyNear} " +
                    "dist=${if (situation.threatDistance == Float.MAX_VALUE) "none" else "%.0f".format(situation.threatDistance)}"
                log.info(tag)
                // Starts a new guard period before any intent window is armed.
                toggleCloak(ship)
                // 满足绕后条件时装填意图窗口，让 FLANK 树驱动的 PHASE_ATTACK_RUN 接管控制权；
                // 否则若为迫近下潜，则按目标距离装填迫近窗口。
                if (flankTree.shouldArmIntent(situation)) {
                    // Window length comes from threatDistance. Its total is kept in
                    // flankIntentWindowArmed so the sampler can compare the remaining time with
                    // the full length.
                    flankIntentRemaining = FlankAttackTree.flankIntentWindowSec(situation.threatDistance)
                    flankIntentWindowArmed = flankIntentRemaining
                    log.info("[GravityPhaseAI] ${ship.name} 绕后意图布防：目标低机动，" +
                        "PHASE_ATTACK_RUN 驱动穿透窗口 ${"%.1f".format(flankIntentRemaining)}s" +
                        "（距离 ${"%.0f".format(situation.threatDistance)}su）")
                } else if (PhaseToggleTree.isPressApproachDive(situation)) {
                    // Uses the same window function but with targetDistance. Flank takes priority,
                    // so each dive arms at most one of the two windows.
                    pressIntentRemaining = FlankAttackTree.flankIntentWindowSec(situation.targetDistance)
                    flankIntentWindowArmed = pressIntentRemaining
                    log.info("[GravityPhaseAI] ${ship.name} 迫近意图布防：目标超出有效射程，" +
                        "PHASE_ATTACK_RUN 驱动迫近窗口 ${"%.1f".format(pressIntentRemaining)}s" +
                        "（距离 ${"%.0f".format(situation.targetDistance)}su）")
                }
            }
            PhaseOrder.SURFACE -> {
                val tag = "[GravityPhaseAI] ${ship.name} 上浮：" +
                    "rule=${toggleTree.lastFiredRuleId} " +
                    "phaseTime=${"%.1f".format(situation.phaseActiveTime)}s " +
                    "hardFlux=${"%.2f".format(situation.hardFluxLevel)} " +
                    "engaged=${situation.engagedEnemyNear} " +
                    "near=${"%.0f".format(situation.incomingNearDamage)} " +
                    "soon=${"%.0f".format(situation.incomingSoonDamage)} " +
                    "coverage=${situation.weaponCoverage} " +
                    "rearArc=${situation.inTargetRearArc} " +
                    "intent=${situation.flankIntentActive} " +
                    "press=${situation.pressIntentActive} " +
                    "systemReady=${situation.systemReady} " +
                    "weaponsReady=${"%.2f".format(situation.weaponsReadyFrac)} " +
                    "dist=${if (situation.threatDistance == Float.MAX_VALUE) "none" else "%.0f".format(situation.threatDistance)} " +
                    "sepSafe=${situation.rearSurfaceDistanceSafe}"
                log.info(tag)
                // The toggle is sent before the forced-surface check, and both use the same
                // situation snapshot.
                toggleCloak(ship)
                // 强制上浮时塞一个软 BACK_OFF 让宿主跟着撤，标志自然过期。
                if (PhaseToggleTree.isForcedSurface(situation)) {
                    // Set once for 2 s and not renewed, so the host backs off only briefly after a
                    // forced surface.
                    ship.aiFlags.setFlag(ShipwideAIFlags.AIFlags.BACK_OFF, SURFACE_BACKOFF_SEC)
                }
            }
            PhaseOrder.NONE -> { /* 保持 */ }
        }
    }

    /**
     * 唯一的相位指令入口：重置 [toggleGuardElapsed]，并写出
     * TOGGLE_SHIELD_OR_PHASE_CLOAK 指令。DIVE / SURFACE 分支都走它。
     */
    private fun toggleCloak(ship: ShipAPI) {
        // Every DIVE or SURFACE restarts the 0.5 s guard here, which makes this the only place
        // that resets it.
        toggleGuardElapsed = 0f
        ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0)
    }

    companion object {
        /**
         * Shared by all instances. Dive and surface lines carry the rule id and the key situation
         * values.
         */
        private val log: Logger = Global.getLogger(GravityPhaseCloakAI::class.java)

        // 时序常量（仅 AI 自身的节流与保险阈值）
        private const val TOGGLE_GUARD_SEC: Float = 0.5f
        /**
         * Longer than the 0.5 s per-tick flags because it is written only once, at the moment of
         * surfacing.
         */
        private const val SURFACE_BACKOFF_SEC: Float = 2.0f
        /**
         * Both thresholds are fractions from 0 to 1. Hard flux triggers at 0.5 or above, and hull
         * triggers strictly below 0.3.
         */
        private const val BACKOFF_HARD_FLUX: Float = 0.5f
        private const val BACKOFF_HULL_LEVEL: Float = 0.3f
        /**
         * Longer than the 0.2 s scan period, so suppression does not flicker between ticks.
         */
        private const val VENT_SUPPRESS_FLAG_SEC: Float = 0.5f
    }
}
