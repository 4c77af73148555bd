/*
 * Decides each scan whether to fire the ship's charge system. advance checks the ship and system
 * state, waits on a random 0.35–0.55s interval, then builds a Sample with readSample and passes it
 * to GressionChargeEngagement.shouldActivate, and a true result calls useSystem. readSample
 * computes the sprint speed first, because both the target reach and the lead time depend on it.
 * It then picks a target, predicts the aim geometry, and reads the travel, hard flux and turn-rate
 * inputs. init must run before advance, because every field stays null until then and advance
 * returns early while any of them is missing.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ShipSystemAIScript
import com.fs.starfarer.api.combat.ShipSystemAPI
import com.fs.starfarer.api.combat.ShipwideAIFlags
import com.fs.starfarer.api.util.IntervalUtil

import org.lazywizard.lazylib.MathUtils
import org.lwjgl.util.vector.Vector2f

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class GressionChargeSystemAI : ShipSystemAIScript {

    /**
     * These four fields are filled only by init; advance copies them into locals and returns early
     * if any is null.
     */
    private var ship: ShipAPI? = null
    private var system: ShipSystemAPI? = null
    private var engine: CombatEngineAPI? = null
    private var flags: ShipwideAIFlags? = null

    private val scanInterval =
        IntervalUtil(SCAN_INTERVAL_MIN, SCAN_INTERVAL_MAX)

    override fun init(
        ship: ShipAPI,
        system: ShipSystemAPI,
        flags: ShipwideAIFlags,
        engine: CombatEngineAPI
    ) {
        this.ship = ship
        this.system = system
        this.engine = engine
        this.flags = flags
        // Forcing the interval to elapse makes the first scan that passes every gate run at once
        // instead of waiting 0.35–0.55s.
        this.scanInterval.forceIntervalElapsed()
    }

    override fun advance(
        amount: Float,
        missileDangerDir: Vector2f?,
        collisionDangerDir: Vector2f?,
        target: ShipAPI?
    ) {
        val ship = this.ship ?: return
        val system = this.system ?: return
        val engine = this.engine ?: return
        val flags = this.flags ?: return
        if (engine.isPaused || ship.isHulk || ship.isPhased) {
            return
        }
        val flux = ship.fluxTracker
        if (flux?.isOverloadedOrVenting == true) {
            return
        }
        // Only an idle system is evaluated, so a charge that is active or cooling down is never
        // triggered again from here.
        if (system.state != ShipSystemAPI.SystemState.IDLE) {
            return
        }
        if (!system.canBeActivated()) {
            return
        }
        // The interval advances only after every gate above has passed, so time spent paused,
        // phased, overloaded or on cooldown does not count toward the next scan.
        scanInterval.advance(amount)
        if (!scanInterval.intervalElapsed()) {
            return
        }
        val decision = GressionChargeEngagement.shouldActivate(readSample(ship, engine, flags, target))
        if (!decision) {
            return
        }
        ship.useSystem()
    }

    /**
     * 收集本帧的快照：冲刺速度、候选目标的瞄准样本、航行信号、硬辐能与角速度。
     * 难度加成经 [GressionChargeTuning] 与 [DifficultyTuning] 计入冲刺速度。
     */
    private fun readSample(
        ship: ShipAPI,
        engine: CombatEngineAPI,
        flags: ShipwideAIFlags,
        hinted: ShipAPI?
    ): GressionChargeEngagement.Sample {
        // Sprint speed is computed first because resolveTarget turns it into reach and
        // predictedAim turns it into lead time.
        val sprintSpeed = sprintSpeed(ship)
        val target = resolveTarget(ship, engine, flags, hinted, sprintSpeed)
        val travel = travelSample(ship, engine, flags)
        val hardFlux = hardFluxLevel(ship)
        val turnSpeed = ship.angularVelocity

        // With no target, the facing delta is set to the worst value of 180° and the aim distances
        // and radius to 0. Travel, flux and turn rate are then the only inputs that carry
        // information.
        if (target == null) {
            return GressionChargeEngagement.Sample(
                hasTarget = false,
                facingDeltaDeg = 180f,
                surfaceDistance = 0f,
                predictedSurfaceDistance = 0f,
                aimAngularRadiusDeg = 0f,
                sprintSpeed = sprintSpeed,
                hardFluxLevel = hardFlux,
                angularVelocityDeg = turnSpeed,
                pursuing = flags.hasFlag(ShipwideAIFlags.AIFlags.PURSUING),
                travel = travel
            )
        }

        // 预判瞄准：按提前量计算朝向偏差与几何窗口。
        val aim = predictedAim(ship, target, sprintSpeed)
        return GressionChargeEngagement.Sample(
            hasTarget = true,
            facingDeltaDeg = aim.facingDeltaDeg,
            surfaceDistance = aim.surfaceDistance,
            predictedSurfaceDistance = aim.predictedSurfaceDistance,
            aimAngularRadiusDeg = aim.aimAngularRadiusDeg,
            sprintSpeed = sprintSpeed,
            hardFluxLevel = hardFlux,
            angularVelocityDeg = turnSpeed,
            pursuing = flags.hasFlag(
                ShipwideAIFlags.AIFlags.PURSUING
            ),
            travel = travel
        )
    }

    /** 选目标：显式目标优先，其次机动目标、外部提示，最后按距离兜底找最近前方。 */
    private fun resolveTarget(
        ship: ShipAPI,
        engine: CombatEngineAPI,
        flags: ShipwideAIFlags,
        hinted: ShipAPI?,
        sprintSpeed: Float
    ): ShipAPI? {
        // If reach is zero or negative no target is chosen; this happens, for example, when
        // sprintSpeed returned 0 for an invalid max speed.
        val reach = GressionChargeEngagement.sprintDistance(sprintSpeed)
        if (reach <= 0f) {
            return null
        }
        // The candidates are tried in priority order. The first one that passes both filters wins
        // even when a later one is closer, and null entries are dropped before the check.
        val explicit = listOfNotNull(
            ship.shipTarget,
            maneuverTarget(flags),
            hinted
        ).firstOrNull { isRamTarget(ship, it, reach) && isForward(ship, it) }
        if (explicit != null) {
            return explicit
        }
        // The fallback scans every ship in combat and keeps the valid forward target nearest by
        // center distance. If none qualifies, the result is null.
        return engine.ships
            .filter { isRamTarget(ship, it, reach) && isForward(ship, it) }
            .minByOrNull { MathUtils.getDistance(ship.location, it.location) }
    }

    private fun maneuverTarget(flags: ShipwideAIFlags): ShipAPI? =
        flags.getCustom(ShipwideAIFlags.AIFlags.MANEUVER_TARGET) as? ShipAPI

    /** 冲撞目标须为冲刺可及范围内存活的敌方舰船，排除战机、无人机、相位中与空间站。 */
    private fun isRamTarget(ship: ShipAPI, other: ShipAPI?, reach: Float): Boolean {
        // Identity comparison keeps the ship from ever choosing itself.
        if (other == null || other === ship) {
            return false
        }
        if (other.owner == ship.owner) {
            return false
        }
        // 中立（owner 100）不当冲撞目标，只有非中立才敌对。
        if (other.owner == NEUTRAL_OWNER && ship.owner != NEUTRAL_OWNER) {
            return false
        }
        if (!other.isAlive || other.isHulk) {
            return false
        }
        if (other.isFighter || other.isDrone) {
            return false
        }
        if (other.isPhased || other.isStation || other.isStationModule) {
            return false
        }
        val centerDistance = MathUtils.getDistance(ship.location, other.location)
        // Reach is measured between surfaces. With reach 800 and radii 100 and 150, any center
        // distance up to 1050 is accepted.
        return centerDistance <= reach + ship.collisionRadius + other.collisionRadius
    }

    /** 目标须在当前朝向 ±35° 的前方扇区内。 */
    private fun isForward(ship: ShipAPI, other: ShipAPI): Boolean {
        val dx = other.location.x - ship.location.x
        val dy = other.location.y - ship.location.y
        // Within 1 unit the bearing is meaningless, so a ship at the same position is treated as
        // not forward.
        if (dx * dx + dy * dy <= 1f) {
            return false
        }
        val bearing = bearingDeg(dx, dy)
        // The shortest signed rotation wraps around 360°. With facing 350° and bearing 10°, the
        // mismatch is 20°, so the target counts as forward.
        val mismatch = abs(MathUtils.getShortestRotation(ship.facing, bearing))
        return mismatch <= GressionChargeEngagement.SELECTION_FORWARD_HALF_ANGLE_DEG
    }

    /**
     * 预判瞄准：按表面距离求提前量 → 预瞄点 → 朝向偏差、当前表面距离、预判表面距离与瞄准角半径。
     *
     * - 提前量用自身面向估算，无需知道对手机动意图。
     * - 朝向偏差与瞄准角半径共用同一预瞄点。
     */
    private fun predictedAim(ship: ShipAPI, target: ShipAPI, sprintSpeed: Float): PredictedAim {
        val shipRadius = ship.collisionRadius
        val targetRadius = target.collisionRadius
        val centerDistance = MathUtils.getDistance(ship.location, target.location)
        // Overlapping hulls give a negative gap, which is clamped to 0.
        val surfaceDistance = (centerDistance - shipRadius - targetRadius).coerceAtLeast(0f)

        // 提前量：按表面距离与冲刺速度推算。
        val lead = GressionChargeEngagement.leadTimeSec(surfaceDistance, sprintSpeed)

        // 预瞄点：目标当前中心 + 提前量 × 目标速度。
        val aimX = target.location.x + target.velocity.x * lead
        val aimY = target.location.y + target.velocity.y * lead

        // 预判朝向 = 自身面向到预瞄点的方位角偏差。
        val toAimX = aimX - ship.location.x
        val toAimY = aimY - ship.location.y
        // This distance to the aim point drives both the facing delta and the angular radius. For
        // example, a radius sum of 250 at 1000 units gives atan2(250, 1000) ≈ 14°. Clamping the
        // distance to 1 keeps the angle just under 90°.
        val predictedCenter = sqrt((toAimX * toAimX + toAimY * toAimY).toDouble()).toFloat()
        // An aim point within 1 unit has no usable bearing, so it is given the worst facing delta.
        val facingDelta = if (predictedCenter <= 1f) {
            180f
        } else {
            abs(MathUtils.getShortestRotation(ship.facing, bearingDeg(toAimX, toAimY)))
        }

        // 瞄准角半径：两船碰撞半径之和相对预瞄点距离所张的角。
        val predictedAimRadius = Math.toDegrees(
            atan2(
                (shipRadius + targetRadius).toDouble(),
                predictedCenter.coerceAtLeast(1f).toDouble()
            )
        ).toFloat()

        // 预判表面距离 = 自身沿当前面向冲刺 lead 秒后到目标预瞄点的表面距离。
        val facingRad = Math.toRadians(ship.facing.toDouble())
        // The projected own position assumes straight travel along the current facing at sprint
        // speed, ignoring current velocity and turning. With facing 0°, speed 500 and lead 0.5s,
        // it lies 250 units along +x.
        val ownCenterX = ship.location.x + cos(facingRad).toFloat() * sprintSpeed * lead
        val ownCenterY = ship.location.y + sin(facingRad).toFloat() * sprintSpeed * lead
        val predCenterDistance = sqrt(
            ((aimX - ownCenterX) * (aimX - ownCenterX) + (aimY - ownCenterY) * (aimY - ownCenterY)).toDouble()
        ).toFloat()
        // A result of 0 means the projected hulls touch or overlap once the lead time has passed.
        val predictedSurface = (predCenterDistance - shipRadius - targetRadius).coerceAtLeast(0f)

        return PredictedAim(facingDelta, surfaceDistance, predictedSurface, predictedAimRadius)
    }

    private class PredictedAim(
        val facingDeltaDeg: Float,
        val surfaceDistance: Float,
        val predictedSurfaceDistance: Float,
        val aimAngularRadiusDeg: Float
    )

    /**
     * 航行信号：AI 标志里有移动目的地（MOVEMENT_DEST）时，采集到目的地的距离、航向偏差与引擎状态；
     * 否则为 null。
     */
    private fun travelSample(
        ship: ShipAPI,
        engine: CombatEngineAPI,
        flags: ShipwideAIFlags
    ): GressionChargeEngagement.Travel? {
        /**
         * A missing MOVEMENT_DEST, or one that is not a Vector2f, yields null travel rather than a
         * zero-distance sample.
         */
        val dest = flags.getCustom(ShipwideAIFlags.AIFlags.MOVEMENT_DEST) as? Vector2f ?: return null
        val dx = dest.x - ship.location.x
        val dy = dest.y - ship.location.y
        val dist = sqrt((dx * dx + dy * dy).toDouble()).toFloat()
        /**
         * The same 1-unit guard as in predictedAim applies: a destination this close gets the
         * worst heading delta.
         */
        val headingDelta = if (dist <= 1f) {
            180f
        } else {
            abs(MathUtils.getShortestRotation(ship.facing, bearingDeg(dx, dy)))
        }
        val engineCtrl = ship.engineController
        /**
         * Accelerating backwards counts as decelerating. A null engine controller reads as neither
         * accelerating nor decelerating.
         */
        return GressionChargeEngagement.Travel(
            destDistance = dist,
            headingDeltaDeg = headingDelta,
            accelerating = engineCtrl?.isAccelerating == true,
            decelerating = engineCtrl?.isDecelerating == true || engineCtrl?.isAcceleratingBackwards == true,
            enemyNearby = hasHostileCombatShipNear(ship, engine),
            runningQuickly = flags.hasFlag(ShipwideAIFlags.AIFlags.RUN_QUICKLY),
            retreating = ship.isRetreating
        )
    }

    /** 2200 范围内是否有非残骸、非战机/无人机的敌方舰船。 */
    private fun hasHostileCombatShipNear(ship: ShipAPI, engine: CombatEngineAPI): Boolean {
        // Squared distances are compared so no square root is needed; 2200² = 4,840,000.
        val radiusSq = GressionChargeEngagement.TRAVEL_ENEMY_CLEAR_RADIUS * GressionChargeEngagement.TRAVEL_ENEMY_CLEAR_RADIUS
        for (other in engine.ships) {
            if (other === ship || other.owner == ship.owner) continue
            // The neutral-side rule matches isRamTarget. Unlike isRamTarget, phased ships and
            // stations count here, and only hulks are excluded, not ships that are otherwise dead.
            if (other.owner == NEUTRAL_OWNER && ship.owner != NEUTRAL_OWNER) {
                continue
            }
            if (other.isHulk) continue
            if (other.isFighter || other.isDrone) continue
            val dx = other.location.x - ship.location.x
            val dy = other.location.y - ship.location.y
            if (dx * dx + dy * dy > radiusSq) continue
            return true
        }
        return false
    }

    /**
     * 预测冲刺速度：在当前最高航速上叠加 [GressionChargeTuning] 给出的百分比加成。
     * 航速无效时返回 0，加成为 NaN 时返回当前航速。
     */
    private fun sprintSpeed(ship: ShipAPI): Float {
        val base = ship.maxSpeed
        if (base.isNaN() || base <= 0f) {
            return 0f
        }
        // The second argument is true only for ships on side 0.
        val pct = GressionChargeTuning.speedPercent(
            DifficultyTuningImpl,
            ship.owner == 0
        )
        if (pct.isNaN()) {
            return base
        }
        // The bonus goes onto the result of createCopy() rather than the ship's own stat, and only
        // the change in modified value is added to base. With base 100, no other modifiers and pct
        // 50, the result is 150.
        val stat = ship.mutableStats.maxSpeed
        val boosted = stat.createCopy().apply { modifyPercent(PREDICTION_MOD_SOURCE, pct) }
        val delta = boosted.getModifiedValue() - stat.getModifiedValue()
        return base + delta
    }

    /**
     * Returns hard flux as a fraction of max flux, for example 3000 / 10000 = 0.3. It returns 0
     * when the tracker is missing or max flux is not positive.
     */
    private fun hardFluxLevel(ship: ShipAPI): Float {
        val flux = ship.fluxTracker ?: return 0f
        val max = ship.maxFlux
        if (max <= 0f) {
            return 0f
        }
        return flux.hardFlux / max
    }

    /**
     * Returns degrees from atan2, measured counter-clockwise from +x in the range −180 to 180.
     * These are compared against ship.facing through getShortestRotation.
     */
    private fun bearingDeg(dx: Float, dy: Float): Float {
        return Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat()
    }

    companion object {
        // 扫描节拍：0.35–0.55s，不必逐帧扫。
        private const val SCAN_INTERVAL_MIN = 0.35f
        private const val SCAN_INTERVAL_MAX = 0.55f
        private const val NEUTRAL_OWNER = 100
        /**
         * The fixed source id under which the prediction bonus is added to the copied stat in
         * sprintSpeed.
         */
        private const val PREDICTION_MOD_SOURCE = "astd_gression_ai_prediction"
    }
}
