/*
 * Runs a dash-style ship system. On the first non-idle frame it reads a jump distance, pushes
 * nearby entities away and starts the charge effect. During ACTIVE it moves the ship along a
 * straight eased path with its facing locked. When the time runs out, or OUT begins, it sets the
 * end position, gives an exit velocity, pushes again and deals area damage with knockback.
 * Per-ship progress lives in the engine's customData under a per-ship key and is removed in IDLE,
 * COOLDOWN and unapply, so each activation starts with a new ShiftState.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.api.AstdLog
import cn.zaldatro.astd.impl.combat.ExplosionStrikeImpl
import cn.zaldatro.astd.impl.combat.LinearExplosionFalloffImpl
import cn.zaldatro.astd.internal.i18n.I18n
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CollisionClass
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import com.fs.starfarer.api.combat.MissileAPI
import com.fs.starfarer.api.combat.MutableShipStatsAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ShipCommand
import com.fs.starfarer.api.combat.ShipSystemAPI
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript
import com.fs.starfarer.api.plugins.ShipSystemStatsScript
import org.apache.log4j.Logger
import org.lazywizard.lazylib.combat.CombatUtils
import org.lwjgl.util.vector.Vector2f
import java.util.Collections
import java.util.HashSet
import java.util.IdentityHashMap

/**
 * 星翼折跃：前摇 -> active 沿直线平滑滑行 -> out 落位释放。
 * 滑行期间接管位置并锁定朝向。
 */
class StarwingShiftSystemStats : BaseShipSystemScript() {
    private val log: Logger = AstdLog.logger
    /**
     * Holds the site keys that have already been logged, so each site warns at most once for this
     * script instance.
     */
    private val warnedSites = HashSet<String>()

    companion object {
        // The ship id is appended to this prefix, so several ships using the system keep separate
        // state.
        private const val STATE_KEY_PREFIX = "astd_starwing_shift_state:"
        /** 出口速度 = 平时最大速度 × EXIT_SPEED_MULT。 */
        private const val EXIT_SPEED_MULT = 1.5f
    }

    /**
     * HashSet.add returns false for a site already present, so repeat calls with the same site log
     * nothing.
     */
    private fun logOnce(site: String, message: String) {
        if (warnedSites.add(site)) log.warn(message)
    }

    override fun apply(stats: MutableShipStatsAPI, id: String, state: ShipSystemStatsScript.State, effectLevel: Float) {
        val ship = stats.entity as? ShipAPI
        if (ship == null) {
            logOnce(
                "entity",
                "[ASTD] 星翼折跃 apply 收到非舰船实体，系统状态未推进（id=$id）"
            )
            return
        }
        if (ship.isHulk) return

        val engine = Global.getCombatEngine() ?: return
        val key = STATE_KEY_PREFIX + ship.id

        // Removing the state here means the next activation creates a fresh ShiftState with
        // started false.
        if (state == ShipSystemStatsScript.State.IDLE || state == ShipSystemStatsScript.State.COOLDOWN) {
            engine.customData.remove(key)
            return
        }

        val system = ship.system ?: return
        // The cast assumes nothing else stores a value under this key.
        val shift = engine.customData.getOrPut(key) { ShiftState() } as ShiftState
        val now = engine.getTotalElapsedTime(false)

        // Runs once per activation, in whichever non-idle state arrives first, so the pulse and
        // effect can play during charge-up.
        if (!shift.started) beginShift(engine, ship, system, shift)

        // IN only gets beginShift. OUT calls arrive, which guards with arrived, so it does nothing
        // if glide already finished the move.
        when (state) {
            ShipSystemStatsScript.State.ACTIVE -> glide(engine, ship, system, shift, now)
            ShipSystemStatsScript.State.OUT -> arrive(engine, ship, system, shift, now)
            else -> {}
        }
    }

    override fun unapply(stats: MutableShipStatsAPI, id: String) {
        val ship = stats.entity as? ShipAPI ?: return
        val engine = Global.getCombatEngine() ?: return
        engine.customData.remove(STATE_KEY_PREFIX + ship.id)
    }

    /**
     * Only index 0 produces a status line. States other than ACTIVE, OUT and IN show none.
     */
    override fun getStatusData(index: Int, state: ShipSystemStatsScript.State, effectLevel: Float): ShipSystemStatsScript.StatusData? {
        if (index != 0) return null
        val key = when (state) {
            ShipSystemStatsScript.State.ACTIVE -> "system.rift_shift.status.active"
            ShipSystemStatsScript.State.OUT -> "system.rift_shift.status.out"
            ShipSystemStatsScript.State.IN -> "system.rift_shift.status.in"
            else -> return null
        }
        return ShipSystemStatsScript.StatusData(I18n.get(I18n.Categories.MOD, key), false)
    }

    /** 单次折跃的状态。 */
    private class ShiftState {
        var started = false
        var arrived = false
        /**
         * A negative value marks that travel has not begun. beginTravel replaces it with the clock
         * time.
         */
        var travelStartTime = -1f
        val origin = Vector2f()
        val dir = Vector2f(1f, 0f)
        var dist = 0f
        /**
         * The point reached on the previous frame, used as the start of each trail segment.
         */
        val lastPosition = Vector2f()
        var lockedFacing = 0f
    }

    /** 首次进入系统状态：读取折跃距离，驱散周围并播放起飞特效。 */
    private fun beginShift(engine: CombatEngineAPI, ship: ShipAPI, system: ShipSystemAPI, shift: ShiftState) {
        shift.started = true
        // Applies the system range modifiers to a base of 400. For example, a +25% percent bonus
        // gives 500.
        shift.dist = ship.mutableStats.systemRangeBonus.computeEffective(400f)
        clearPulse(engine, ship)
        // The effect lasts for the charge-up plus active durations.
        StarwingShiftVfx.activate(engine, ship.location, ship.facing, system.chargeUpDur + system.chargeActiveDur)
    }

    /** active 起点（首帧）：锁定朝向、出发点、方向；首帧不画尾迹。 */
    private fun beginTravel(ship: ShipAPI, shift: ShiftState, now: Float) {
        // Origin and direction are captured on the first travel frame, not in beginShift, so any
        // drift during charge-up is included.
        shift.origin.set(ship.location)
        shift.dir.set(shiftDirection(ship))
        shift.lastPosition.set(shift.origin)
        shift.lockedFacing = ship.facing
        shift.travelStartTime = now
    }

    /** active 阶段：沿直线平滑滑行，过渡时间结束立刻交给 [arrive] 收束。 */
    private fun glide(engine: CombatEngineAPI, ship: ShipAPI, system: ShipSystemAPI, shift: ShiftState, now: Float) {
        if (shift.arrived) return  // 已到达后不再移动
        if (shift.travelStartTime < 0f) beginTravel(ship, shift, now)

        lockTurn(ship, shift)
        // Once the elapsed travel time reaches the active duration, arrive performs the final
        // placement instead of another glide step.
        if (now - shift.travelStartTime >= system.chargeActiveDur) {
            arrive(engine, ship, system, shift, now)
            return
        }
        val next = travelPoint(shift, system, now)
        StarwingShiftVfx.trail(engine, ship, shift.lastPosition, next)
        shift.lastPosition.set(next)
        // Writing the location directly each frame overrides the ship's normal movement along the
        // path.
        ship.location.set(next)
    }

    private fun travelPoint(shift: ShiftState, system: ShipSystemAPI, now: Float): Vector2f {
        // Worked example: with origin (100,0), direction (1,0), dist 400 and an eased value of
        // 0.25, the point is (200,0).
        val progress = ((now - shift.travelStartTime) / system.chargeActiveDur).coerceIn(0f, 1f)
        val eased = StarwingShiftMath.easeInOutExpo(progress)
        return Vector2f(shift.origin.x + shift.dir.x * shift.dist * eased,
            shift.origin.y + shift.dir.y * shift.dist * eased)
    }

    /** active 末尾（active=0 / OUT 首帧）：静默落位 + 释放 + 再次驱散 + 范围伤害。幂等，只执行一次。 */
    private fun arrive(engine: CombatEngineAPI, ship: ShipAPI, system: ShipSystemAPI, shift: ShiftState, now: Float) {
        if (shift.arrived) return
        shift.arrived = true
        // If OUT arrives without any glide frame, travel starts here at progress 0, so the end
        // point equals the current location and the ship does not move.
        if (shift.travelStartTime < 0f) beginTravel(ship, shift, now)

        lockTurn(ship, shift)
        val end = travelPoint(shift, system, now)
        StarwingShiftVfx.trail(engine, ship, shift.lastPosition, end)
        ship.location.set(end)

        // 释放：平时最大速度 × 1.5，沿折跃方向。
        val exitSpeed = ship.mutableStats.maxSpeed.modifiedValue * EXIT_SPEED_MULT
        // Example: a max speed of 200 gives an exit velocity of 300 along the jump direction.
        ship.velocity.set(shift.dir.x * exitSpeed, shift.dir.y * exitSpeed)

        // 落点再次驱散 + 冲击特效 + 范围伤害。
        clearPulse(engine, ship)
        StarwingShiftVfx.impact(engine, ship)
        impactStrike(engine, ship, end)
    }

    private fun lockTurn(ship: ShipAPI, shift: ShiftState) {
        // The turn commands are blocked for one frame only, so this must run on every travel frame
        // to keep the facing fixed.
        ship.facing = shift.lockedFacing
        ship.angularVelocity = 0f
        ship.blockCommandForOneFrame(ShipCommand.TURN_LEFT)
        ship.blockCommandForOneFrame(ShipCommand.TURN_RIGHT)
    }

    /** 折跃方向：有速度取速度方向，否则取朝向方向。 */
    private fun shiftDirection(ship: ShipAPI): Vector2f {
        // Speeds of 1 or less count as stationary, and the facing direction is used instead.
        if (ship.velocity.lengthSquared() > 1f) {
            val v = Vector2f(ship.velocity)
            v.normalise()
            return v
        }
        val rad = Math.toRadians(ship.facing.toDouble())
        return Vector2f(kotlin.math.cos(rad).toFloat(), kotlin.math.sin(rad).toFloat())
    }

    /**
     * 落点冲击：350 范围 400 能量伤害 + 按表面距离线性衰减的推力（满额 1500，空间站不受推力）。
     */
    private fun impactStrike(engine: CombatEngineAPI, ship: ShipAPI, center: Vector2f) {
        val radius = 350f
        val maxPush = 1500f
        // The list of entities hit by the strike is used afterwards to apply knockback.
        val victims = ExplosionStrikeImpl.strike(
            engine,
            center,
            radius,
            400f,
            DamageType.ENERGY,
            0f,
            ship,
            ship.owner,
            LinearExplosionFalloffImpl(0f, 0f)
        )
        for (victim in victims) {
            // 空间站及其模块受伤害但不受推力
            if (victim is ShipAPI && (victim.isStation || victim.isStationModule)) continue
            val dx = victim.location.x - center.x
            val dy = victim.location.y - center.y
            val dist = kotlin.math.sqrt(dx * dx + dy * dy)
            // Example: a victim 300 away with collision radius 100 has a surface distance of 200,
            // giving falloff 1 - 200/350 ≈ 0.43 and a push of about 643.
            val surfaceDist = (dist - victim.collisionRadius).coerceAtLeast(0f)
            val falloff = (1f - surfaceDist / radius).coerceIn(0f, 1f)
            if (falloff <= 0f) continue
            // When the centres nearly coincide, the push follows the ship's facing instead of the
            // offset.
            val direction = if (dist > 1f) Vector2f(dx, dy) else Vector2f(shiftOutward(ship))
            CombatUtils.applyForce(victim, direction, maxPush * falloff)
        }
    }

    /**
     * Unit vector along the ship's current facing, used as a fallback push direction.
     */
    private fun shiftOutward(ship: ShipAPI): Vector2f {
        val rad = Math.toRadians(ship.facing.toDouble())
        return Vector2f(kotlin.math.cos(rad).toFloat(), kotlin.math.sin(rad).toFloat())
    }

    /**
     * 驱散脉冲：把 250 范围内（按表面距离）的舰船、弹体与导弹沿径向外推，每个实体只处理一次。
     */
    private fun clearPulse(engine: CombatEngineAPI, ship: ShipAPI) {
        val radius = 250f
        // Identity-based membership means an entity returned by more than one of the engine lists
        // is pushed once.
        val affected: MutableSet<CombatEntityAPI> =
            Collections.newSetFromMap(IdentityHashMap())

        for (target in engine.getShips()) {
            pushTarget(ship, affected, radius, target)
        }
        for (target in engine.getProjectiles()) {
            pushTarget(ship, affected, radius, target)
        }
        for (target in engine.getMissiles()) {
            pushTarget(ship, affected, radius, target)
        }
    }

    private fun pushTarget(
        ship: ShipAPI,
        affected: MutableSet<CombatEntityAPI>,
        radius: Float,
        target: CombatEntityAPI
    ) {
        // The entity is added to affected before the later checks, so rejected entities are also
        // marked and never re-examined.
        if (target === ship || !affected.add(target) || target.collisionClass == CollisionClass.NONE) return
        // 相位中的舰船与空间站不受推力。
        if (target is ShipAPI && (target.isPhased || target.isStation || target.isStationModule)) return
        // 已命中、正在消散或属于爆炸效果的弹体不处理。
        if (target is DamagingProjectileAPI && (target.didDamage() || target.isFading || target.getExplosionSpecIfExplosion() != null)) {
            return
        }

        val dx = target.location.x - ship.location.x
        val dy = target.location.y - ship.location.y
        val dist = kotlin.math.sqrt(dx * dx + dy * dy)
        val surfaceDist = (dist - target.collisionRadius).coerceAtLeast(0f)
        // Example: a target 260 away with collision radius 20 has a surface distance of 240. That
        // is inside 250, so it is pushed with falloff 0.04.
        if (surfaceDist >= radius) return

        val dirX: Float
        val dirY: Float
        // Very small distances use the facing direction to avoid dividing by near zero.
        if (dist > 0.001f) {
            dirX = dx / dist
            dirY = dy / dist
        } else {
            val out = shiftOutward(ship)
            dirX = out.x
            dirY = out.y
        }
        val falloff = 1f - surfaceDist / radius

        // 冲量由双方质量、目标沿外推方向的速度分量与衰减系数决定。
        val impact = StarwingShiftMath.radialImpulse(
            ship.mass,
            target.mass,
            Vector2f.dot(target.velocity, Vector2f(dirX, dirY)),
            falloff
        )
        // The impulse is added straight to the target's velocity along the unit outward direction.
        target.velocity.translate(dirX * impact, dirY * impact)

        // Missiles keep their own facing and steer themselves. Plain projectiles are turned to
        // match their new velocity.
        if (target is DamagingProjectileAPI && target !is MissileAPI) {
            // 非导弹弹体的朝向跟随新的速度方向。
            target.facing = Math.toDegrees(kotlin.math.atan2(target.velocity.y.toDouble(), target.velocity.x.toDouble())).toFloat()
        }
    }
}
