/*
 * Builds a PhaseSituation snapshot of the combat state around one phase-capable ship, for a
 * phase-decision AI to read. sample() is the only entry point. It first fills a hostile and a
 * friendly three-slot damage bucket by running projectiles, missiles and firing beams through the
 * ETA estimators. It then picks one primary threat ship and measures distances, bearings,
 * collision overlap and closest approach, along with the ship's own weapon, engine, flux and
 * system state. Only two pieces of state outlive a call: a per-spec cache of payload-missile
 * profiles and a one-shot flag that stops the null flux tracker warning from repeating.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.shipsystems.base.PhaseSituation
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import com.fs.starfarer.api.combat.MissileAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ShipSystemAPI
import com.fs.starfarer.api.combat.ShipwideAIFlags
import com.fs.starfarer.api.combat.WeaponAPI
import org.apache.log4j.Logger
import org.lwjgl.util.vector.Vector2f
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * 引力塔相位 AI 的局面采样器。从战场状态采集 PhaseSituation，供决策器使用。
 */
class GravityPhaseSituationSampler {

    /** payload 导弹专用度量。 */
    private data class PayloadProfile(val standoffDist: Float, val burstDamage: Float)

    /** 按 projectileSpecId 缓存 payload 导弹度量；非 payload 弹缓存 null。 */
    private val payloadProfileCache = HashMap<String, PayloadProfile?>()

    /** fluxTracker 为 null 时只 WARN 一次的标记。 */
    private var nullFluxTrackerWarned: Boolean = false

    /**
     * Every measurement is recomputed on each call, so the result reflects only the current frame.
     * The two damage arrays must be filled before the PhaseSituation is built, because several
     * constructor arguments read them directly.
     */
    fun sample(
        engine: CombatEngineAPI,
        ship: ShipAPI,
        cloak: ShipSystemAPI,
        phased: Boolean,
        target: ShipAPI?,
        phaseActiveTime: Float,
        timeSinceUnphase: Float,
        flankIntentRemaining: Float,
        flankIntentWindowArmed: Float,
        pressIntentRemaining: Float,
    ): PhaseSituation {
        // Hostile slots are [0] for damage arriving within SOON_WINDOW_SEC, plus burst beams and
        // in-range payload bursts, [1] for damage within NEAR_WINDOW_SEC, plus continuous enemy
        // beams, and [2] for damage up to SURFACE_WINDOW_SEC.
        val incoming = FloatArray(3)
        estimateIncoming(engine.projectiles, ship, incoming, false)
        estimateIncoming(engine.missiles, ship, incoming, false)
        estimateBeamThreat(engine, ship, incoming, false)
        // In friendly mode the estimators only ever write slot 0, so friendlyIncoming[1] and [2]
        // always stay zero.
        val friendlyIncoming = FloatArray(3)
        estimateIncoming(engine.projectiles, ship, friendlyIncoming, true)
        estimateIncoming(engine.missiles, ship, friendlyIncoming, true)
        estimateBeamThreat(engine, ship, friendlyIncoming, true)
        // The explicit target wins if it is a valid enemy within ENGAGE_SCAN_RANGE; otherwise the
        // nearest enemy in that range is used, or null.
        val primaryThreat = pickThreat(engine, ship, target)
        // Reads baseValue rather than modifiedValue, so temporary buffs and debuffs on the threat
        // do not change the low-mobility verdict.
        val lowMobility = primaryThreat != null && isLowMobilityTarget(
            primaryThreat.mutableStats.maxSpeed.baseValue,
            primaryThreat.mutableStats.acceleration.baseValue,
            primaryThreat.mutableStats.maxTurnRate.baseValue,
        )
        // Float.MAX_VALUE stands for "no threat", so any "distance <= limit" test downstream fails
        // naturally.
        val toPrimaryDist = primaryThreat?.let { sqrt(distanceSq(ship.location, it.location)) } ?: Float.MAX_VALUE
        // Uses ship.shipTarget, not the target parameter, so this distance can refer to a
        // different ship than primaryThreat.
        val mainTargetDist = ship.shipTarget
            ?.takeIf { isValidEnemyShip(ship, it) }
            ?.let { sqrt(distanceSq(ship.location, it.location)) }
            ?: Float.MAX_VALUE
        // 从威胁舰指向本舰的方位角
        val threatToUsBearing = primaryThreat?.let {
            // atan2(dy, dx) in degrees, range -180..180. If the ship is due east of the threat the
            // bearing is 0, due north 90. This value is compared with the threat's facing: a
            // difference of 120° or more marks us as behind it, and 60° or less within 1000 units
            // marks us on its front axis.
            Math.toDegrees(atan2((ship.location.y - it.location.y).toDouble(), (ship.location.x - it.location.x).toDouble())).toFloat()
        }
        // 除相位系统外的舰船系统
        val attackSystem = ship.system?.takeIf { it !== cloak }
        val weaponRange = effectiveWeaponRange(ship)
        val fluxTracker = ship.fluxTracker
        // The flag lives on the sampler instance and is never reset, so only the first null
        // tracker seen by this instance is logged.
        if (fluxTracker == null && !nullFluxTrackerWarned) {
            nullFluxTrackerWarned = true
            log.warn("[GravityPhaseAI] ${ship.name} fluxTracker 为空，战术强制耗散通道关闭（ventTimeSec 置 MAX_VALUE）")
        }
        // Arguments are positional and must keep the constructor's order. Cloak readiness needs
        // the IDLE state, zero cooldown and canBeActivated() together. Soft flux is fluxLevel
        // minus hardFluxLevel, e.g. 0.7 − 0.4 = 0.3. The threat total adds all three hostile slots
        // to friendly slot 0. The rear-arc and front-axis flags evaluate to false when there is no
        // primary threat. threatToUsBearing is non-null whenever primaryThreat is, so its !!
        // inside primaryThreat?.let cannot throw.
        return PhaseSituation(
            phased,
            phaseActiveTime,
            timeSinceUnphase,
            ship.hardFluxLevel,
            ship.fluxLevel,
            incoming[0],
            incoming[1],
            ship.maxHitpoints,
            hasEngagedEnemy(engine, ship),
            attackSystem != null && attackSystem.state == ShipSystemAPI.SystemState.IDLE && attackSystem.cooldownRemaining <= 0f,
            attackSystem?.isOn ?: false,
            weaponsReadyFraction(ship),
            ship.isRetreating,
            cloak.state == ShipSystemAPI.SystemState.IDLE && cloak.cooldownRemaining <= 0f && cloak.canBeActivated(),
            cloak.cooldownRemaining,
            ship.fluxLevel - ship.hardFluxLevel,
            weaponsDisabledFraction(ship),
            enginesDisabledFraction(ship),
            lowMobility,
            primaryThreat?.let { angleDiffAbs(it.facing, threatToUsBearing!!) >= REAR_ARC_MIN_DIFF } == true,
            primaryThreat?.let { weaponCoverageOn(ship, it) } ?: 0,
            estimateFriendlyCatch(engine, ship),
            flankIntentRemaining > 0f && phased && (primaryThreat == null || lowMobility),
            flankIntentWindowArmed,
            mainTargetDist,
            weaponRange,
            FlankAttackTree.pressIntentActive(pressIntentRemaining, phased, mainTargetDist, weaponRange),
            toPrimaryDist,
            isUnphaseUnsafe(engine, ship),
            isSurfaceTooClose(engine, ship),
            incoming[0] + incoming[1] + incoming[2] + friendlyIncoming[0],
            primaryThreat?.let { toPrimaryDist <= SURFACE_FRONT_AXIS_MAX_DIST && angleDiffAbs(it.facing, threatToUsBearing!!) <= SURFACE_FRONT_AXIS_HALF_ARC } == true,
            isRearSurfaceSafe(ship, primaryThreat),
            0f,
            friendlyIncoming[0],
            fluxTracker?.timeToVent ?: Float.MAX_VALUE,
            ship.mutableStats.ventRateMult.modifiedValue,
            fluxTracker?.isVenting ?: false,
            hasFriendlyScreenAhead(engine, ship, primaryThreat),
            travelDestDistance(ship),
        )
    }

    /**
     * True when a live friendly non-fighter lies within SCREEN_SCAN_DIST, within
     * ±SCREEN_AHEAD_HALF_ARC of the bearing toward the threat, and closer to the threat than we
     * are. Example: threat 1000 east, friend 500 east and 100 north. The friend's bearing is about
     * 11° and its distance to the threat about 510 < 1000, so the result is true.
     */
    private fun hasFriendlyScreenAhead(engine: CombatEngineAPI, ship: ShipAPI, primaryThreat: ShipAPI?): Boolean {
        if (primaryThreat == null) return false
        val toPrimaryX = primaryThreat.location.x - ship.location.x
        val toPrimaryY = primaryThreat.location.y - ship.location.y
        val distSqToPrimary = toPrimaryX * toPrimaryX + toPrimaryY * toPrimaryY
        // Coincident positions give no meaningful bearing, so no screen is reported.
        if (distSqToPrimary < 1e-6f) return false
        val bearingToPrimary = Math.toDegrees(atan2(toPrimaryY.toDouble(), toPrimaryX.toDouble())).toFloat()
        for (other in engine.ships) {
            if (other === ship || other.owner != ship.owner || !other.isAlive || other.isHulk || other.isFighter) continue
            val dx = other.location.x - ship.location.x
            val dy = other.location.y - ship.location.y
            val distSq = dx * dx + dy * dy
            // Squared comparisons avoid a sqrt per ship; a friend exactly on top of us is skipped
            // for the same bearing reason.
            if (distSq > SCREEN_SCAN_DIST * SCREEN_SCAN_DIST || distSq < 1e-6f) continue
            val bearing = Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat()
            if (angleDiffAbs(bearing, bearingToPrimary) > SCREEN_AHEAD_HALF_ARC) continue
            // Both sides of the comparison are squared, so the ordering matches true distances.
            if (distanceSq(other.location, primaryThreat.location) < distSqToPrimary) return true
        }
        return false
    }

    private fun travelDestDistance(ship: ShipAPI): Float {
        // Reads the custom MOVEMENT_DEST AI flag. If it is absent or not a Vector2f, the result is
        // Float.MAX_VALUE.
        val dest = ship.aiFlags.getCustom(ShipwideAIFlags.AIFlags.MOVEMENT_DEST) as? Vector2f ?: return Float.MAX_VALUE
        return sqrt(distanceSq(ship.location, dest))
    }

    /**
     * With no threat, the rear is reported as clear. The threat's radius grows to its shield
     * radius when the shield is up and larger. Example: our radius 100, threat hull 200, shield
     * 250 on: minSep = 1.5 × (100 + 250) = 525. If we are already closer than that, the result is
     * false; otherwise the relative motion is projected over SURFACE_WINDOW_SEC.
     */
    private fun isRearSurfaceSafe(ship: ShipAPI, primaryThreat: ShipAPI?): Boolean {
        if (primaryThreat == null) return true
        val enemyShield = primaryThreat.shield
        val enemyRadius = if (enemyShield?.isOn == true) {
            maxOf(primaryThreat.collisionRadius, enemyShield.radius)
        } else {
            primaryThreat.collisionRadius
        }
        val minSep = rearSurfaceMinSeparation(ship.collisionRadius, enemyRadius)
        val relX = ship.location.x - primaryThreat.location.x
        val relY = ship.location.y - primaryThreat.location.y
        if (relX * relX + relY * relY < minSep * minSep) return false
        // Velocity is taken as ship minus threat, matching the sign of relX/relY, so
        // closestApproachDistance sees our motion relative to the threat.
        val relVx = ship.velocity.x - primaryThreat.velocity.x
        val relVy = ship.velocity.y - primaryThreat.velocity.y
        return closestApproachDistance(relX, relY, relVx, relVy, SURFACE_WINDOW_SEC) >= minSep
    }

    /**
     * True if any valid enemy sits closer than SURFACE_PROXIMITY_FRAC of the summed collision
     * radii. Example: radii 100 + 150 → threshold 225.
     */
    private fun isSurfaceTooClose(engine: CombatEngineAPI, ship: ShipAPI): Boolean {
        for (other in engine.ships) {
            if (!isValidEnemyShip(ship, other)) continue
            val threshold = (other.collisionRadius + ship.collisionRadius) * SURFACE_PROXIMITY_FRAC
            if (distanceSq(ship.location, other.location) < threshold * threshold) return true
        }
        return false
    }

    /**
     * Checks every ship of any owner, hulks included, except fighters and modules whose
     * parentStation is this ship. It flags overlap beyond UNPHASE_UNSAFE_OVERLAP_FRAC of the
     * summed radii, e.g. radii 100 + 150 → 87.5 units.
     */
    private fun isUnphaseUnsafe(engine: CombatEngineAPI, ship: ShipAPI): Boolean {
        for (other in engine.ships) {
            if (other === ship || other.isFighter || other.parentStation === ship) continue
            val threshold = (other.collisionRadius + ship.collisionRadius) * UNPHASE_UNSAFE_OVERLAP_FRAC
            if (distanceSq(ship.location, other.location) < threshold * threshold) return true
        }
        return false
    }

    /**
     * The fallback scan starts with nearestDistSq at the range squared and uses a strict <, so an
     * enemy exactly at ENGAGE_SCAN_RANGE is not picked. The main target, by contrast, is accepted
     * at ≤.
     */
    private fun pickThreat(engine: CombatEngineAPI, ship: ShipAPI, mainTarget: ShipAPI?): ShipAPI? {
        if (mainTarget != null && isValidEnemyShip(ship, mainTarget)) {
            if (distanceSq(ship.location, mainTarget.location) <= ENGAGE_SCAN_RANGE * ENGAGE_SCAN_RANGE) return mainTarget
        }
        var nearest: ShipAPI? = null
        var nearestDistSq = ENGAGE_SCAN_RANGE * ENGAGE_SCAN_RANGE
        for (other in engine.ships) {
            if (!isValidEnemyShip(ship, other)) continue
            val distSq = distanceSq(ship.location, other.location)
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq
                nearest = other
            }
        }
        return nearest
    }

    /** 有效敌舰判定（非自身 / 存活 / 非残骸 / 非舰载机 / 敌方且非中立 owner=100）。 */
    private fun isValidEnemyShip(ship: ShipAPI, other: ShipAPI) =
        other !== ship && other.isAlive && !other.isHulk && !other.isFighter &&
            other.owner != ship.owner && other.owner != 100

    /** 威胁舰上射程与射界（含 COVERAGE_ARC_MARGIN 余量）覆盖本舰的可用武器数。 */
    private fun weaponCoverageOn(ship: ShipAPI, threat: ShipAPI): Int {
        // Range is extended by our collision radius, so a weapon that reaches our hull edge
        // counts. The arc test uses currAngle, the current aim, so a turret pointing elsewhere is
        // not counted even if it could swing round. Example: arc 90, aim 0°, us at 50° → 50 ≤ 45 +
        // 10, counted.
        var count = 0
        for (weapon in threat.allWeapons) {
            if (weapon.isDecorative || weapon.isDisabled) continue
            if (weapon.usesAmmo() && weapon.ammo <= 0) continue
            val dx = ship.location.x - weapon.location.x
            val dy = ship.location.y - weapon.location.y
            val distance = sqrt(dx * dx + dy * dy)
            if (distance > weapon.range + ship.collisionRadius) continue
            val angleToUs = Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat()
            if (angleDiffAbs(weapon.currAngle, angleToUs) <= weapon.arc / 2f + COVERAGE_ARC_MARGIN) count++
        }
        return count
    }

    /** 来袭弹体穿过本舰位置后会继续命中友舰的伤害总量（projectiles + missiles）。 */
    private fun estimateFriendlyCatch(engine: CombatEngineAPI, ship: ShipAPI): Float {
        // Summed over both engine lists, because missiles are tracked separately from other
        // projectiles.
        var total = 0f
        total += friendlyCatchFrom(engine.projectiles, engine, ship)
        total += friendlyCatchFrom(engine.missiles, engine, ship)
        return total
    }

    /** 单一来源的敌方非制导弹体：预计在 NEAR_WINDOW_SEC 内命中本舰，且在 FRIENDLY_CATCH_WINDOW_SEC 剩余时间内的航迹会撞上友舰时累加其伤害。 */
    private fun friendlyCatchFrom(projectiles: List<DamagingProjectileAPI>, engine: CombatEngineAPI, ship: ShipAPI): Float {
        // Uses the same ETA model as estimateIncoming but with tighter limits. Guided missiles are
        // skipped, the closing speed must exceed MISS_MARGIN, and the ETA must be within
        // NEAR_WINDOW_SEC.
        val shipLoc = ship.location
        val radius = ship.collisionRadius
        var total = 0f
        for (proj in projectiles) {
            if (proj.owner == ship.owner || proj.isExpired) continue
            if (proj is MissileAPI && proj.isGuided) continue
            val dx = shipLoc.x - proj.location.x
            val dy = shipLoc.y - proj.location.y
            val dist = sqrt(dx * dx + dy * dy)
            // The lower bound keeps the division by dist below well-defined.
            if (dist > PROJECTILE_SCAN_RANGE || dist < 1e-3f) continue
            val vel = proj.velocity
            // closing is the velocity component along the line from the projectile to our centre;
            // a negative value means it is moving away.
            val closing = (vel.x * dx + vel.y * dy) / dist
            if (closing <= MISS_MARGIN) continue
            // ETA to our hull edge rather than our centre; it turns negative once the projectile
            // is already inside our radius.
            val eta = (dist - radius) / closing
            if (eta < 0f || eta > NEAR_WINDOW_SEC) continue
            val missX = proj.location.x + vel.x * eta - shipLoc.x
            val missY = proj.location.y + vel.y * eta - shipLoc.y
            val inertHitR = radius + MISS_MARGIN
            // The position predicted at the ETA must fall within radius + MISS_MARGIN of our
            // centre, or the shot is treated as a miss and ignored.
            if (missX * missX + missY * missY > inertHitR * inertHitR) continue
            // The path is restarted at the point where the projectile passes us and extended for
            // the rest of FRIENDLY_CATCH_WINDOW_SEC. Example: eta 0.5 s at 800 units/s gives an
            // 800-unit segment.
            val projStartX = proj.location.x + vel.x * eta
            val projStartY = proj.location.y + vel.y * eta
            val projRemaining = FRIENDLY_CATCH_WINDOW_SEC - eta
            if (projRemaining <= 0f) continue
            val projDeltaX = vel.x * projRemaining
            val projDeltaY = vel.y * projRemaining
            // any() stops at the first friendly hit, so each projectile adds its damage at most
            // once, however many friendlies lie on its path.
            val catchesFriendly = engine.ships.any { friendly ->
                friendly !== ship &&
                friendly.owner == ship.owner &&
                friendly.isAlive && !friendly.isHulk && !friendly.isFighter &&
                segmentHitsCircle(
                    projStartX, projStartY, projDeltaX, projDeltaY,
                    friendly.location.x, friendly.location.y, friendly.collisionRadius)
            }
            if (catchesFriendly) total += proj.damageAmount
        }
        return total
    }

    /**
     * 正在开火且射程、射界覆盖本舰的光束武器威胁。
     * 爆发光束计入 out[0]；持续光束敌方计入 out[1]，友方计入 out[0]。
     */
    private fun estimateBeamThreat(engine: CombatEngineAPI, ship: ShipAPI, out: FloatArray, collectFriendly: Boolean) {
        // Friendly mode takes every live non-fighter on our side except us. Enemy mode defers to
        // isValidEnemyShip.
        for (source in engine.ships) {
            val isThreatSource = if (collectFriendly) {
                source !== ship && source.owner == ship.owner && source.isAlive && !source.isHulk && !source.isFighter
            } else {
                isValidEnemyShip(ship, source)
            }
            if (!isThreatSource) continue
            for (weapon in source.allWeapons) {
                // Only beams firing this frame count, so a beam between bursts contributes
                // nothing.
                if (weapon.isDecorative || weapon.isDisabled || !weapon.isFiring || !weapon.isBeam) continue
                if (weapon.usesAmmo() && weapon.ammo <= 0) continue
                val dx = ship.location.x - weapon.location.x
                val dy = ship.location.y - weapon.location.y
                val dist = sqrt(dx * dx + dy * dy)
                // Uses the same range-plus-radius and arc-plus-margin test as weaponCoverageOn.
                if (dist > weapon.range + ship.collisionRadius) continue
                val angleToUs = Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat()
                if (angleDiffAbs(weapon.currAngle, angleToUs) > weapon.arc / 2f + COVERAGE_ARC_MARGIN) continue
                // Example: a burst beam with 1000 burst damage adds 500 to slot 0; a continuous
                // beam at 300 DPS adds 450 to slot 1 when hostile, or to slot 0 when friendly.
                if (weapon.isBurstBeam) {
                    out[0] += beamThreatSoon(weapon.derivedStats.burstDamage)
                } else if (collectFriendly) {
                    out[0] += beamThreatNear(weapon.derivedStats.dps)
                } else {
                    out[1] += beamThreatNear(weapon.derivedStats.dps)
                }
            }
        }
    }

    /**
     * 按预计命中时间把来袭伤害累加到 out：SOON_WINDOW_SEC 内计入 out[0]，NEAR_WINDOW_SEC 内计入 out[1]，其余计入 out[2]。
     * collectFriendly 时只统计己方弹体，且只计入 out[0]。敌方 payload 导弹在触发距离内直接按 burstDamage 计入 out[0]。
     */
    private fun estimateIncoming(projectiles: List<DamagingProjectileAPI>, ship: ShipAPI, out: FloatArray, collectFriendly: Boolean) {
        val shipLoc = ship.location
        val radius = ship.collisionRadius
        for (proj in projectiles) {
            // Enemy mode keeps any projectile whose owner differs from ours; friendly mode keeps
            // only our own side's.
            if ((proj.owner == ship.owner) != collectFriendly || proj.isExpired) continue
            val guided = proj is MissileAPI && proj.isGuided
            val dx = shipLoc.x - proj.location.x
            val dy = shipLoc.y - proj.location.y
            val dist = sqrt(dx * dx + dy * dy)
            if (dist > PROJECTILE_SCAN_RANGE || dist < 1e-3f) continue
            // A hostile payload missile skips the ETA model entirely. Its full burst counts in
            // slot 0 once it is within standoff distance; before that it is ignored at any range.
            if (!collectFriendly && proj is MissileAPI) {
                val profile = payloadProfileOf(proj)
                if (profile != null) {
                    if (dist <= profile.standoffDist) out[0] += profile.burstDamage
                    continue
                }
            }
            val vel = proj.velocity
            // approach is the radial closing speed toward our centre.
            var approach = (vel.x * dx + vel.y * dy) / dist
            // 制导弹体按至少半个最大速度逼近估算
            if (guided) {
                val missileSpeed = proj.maxSpeed * 0.5f
                // Example: maxSpeed 600 gives a floor of 300, so a missile crossing sideways at a
                // radial 100 is still scored as closing at 300.
                if (approach < missileSpeed) approach = missileSpeed
            }
            // Slow, stationary or receding projectiles are dropped here, which also keeps the ETA
            // division positive.
            if (approach <= APPROACH_SPEED_MIN) continue
            val eta = (dist - radius) / approach
            // A projectile already inside our radius (negative ETA) or further than
            // SURFACE_WINDOW_SEC away is not counted.
            if (eta < 0f || eta > SURFACE_WINDOW_SEC) continue
            // Guided missiles skip the straight-line miss test because their path bends toward the
            // target.
            if (!guided) {
                val missX = proj.location.x + vel.x * eta - shipLoc.x
                val missY = proj.location.y + vel.y * eta - shipLoc.y
                if (missX * missX + missY * missY > (radius + MISS_MARGIN) * (radius + MISS_MARGIN)) continue
            }
            // Example: dist 700, radius 100, approach 1000 → eta 0.6, slot 0. At approach 800 →
            // eta 0.75, slot 1. At approach 400 → eta 1.5, slot 2.
            if (eta <= SOON_WINDOW_SEC) {
                out[0] += proj.damageAmount
                continue
            }
            // Friendly projectiles beyond SOON_WINDOW_SEC are dropped rather than bucketed.
            if (!collectFriendly) {
                if (eta <= NEAR_WINDOW_SEC) {
                    out[1] += proj.damageAmount
                } else {
                    out[2] += proj.damageAmount
                }
            }
        }
    }

    /**
     * Derives a payload profile from the behavior params of the projectile spec. payloadWeaponId
     * names the weapon whose derived burstDamage is used, and triggerDistance, a number or an
     * array, gives the standoff distance. A projectile with no spec id is never cached.
     */
    private fun payloadProfileOf(proj: DamagingProjectileAPI): PayloadProfile? {
        val specId = proj.projectileSpecId ?: return null
        // containsKey separates a cached null (known non-payload) from an id not yet seen, so JSON
        // parsing runs once per spec.
        if (payloadProfileCache.containsKey(specId)) return payloadProfileCache[specId]
        var profile: PayloadProfile? = null
        val behaviorParams = proj.projectileSpec?.behaviorSpec?.params
        val payloadWeaponId = behaviorParams?.optString("payloadWeaponId", "") ?: ""
        if (behaviorParams != null && payloadWeaponId.isNotEmpty()) {
            val body = Global.getSettings().getWeaponSpec(payloadWeaponId)
            val burstDamage = body?.derivedStats?.burstDamage ?: 0f
            val triggerArray = behaviorParams.optJSONArray("triggerDistance")
            // For an array the largest entry wins, e.g. [400, 600, 500] → 600; non-numeric entries
            // read as 0.
            val standoffDist = if (triggerArray != null && triggerArray.length() > 0) {
                var maxVal = triggerArray.optDouble(0, 0.0)
                for (i in 1 until triggerArray.length()) maxVal = maxOf(maxVal, triggerArray.optDouble(i, 0.0))
                maxVal.toFloat()
            } else {
                behaviorParams.optDouble("triggerDistance", 0.0).toFloat()
            }
            // Both values must be positive. A failed derivation is cached as null, so its warning
            // is logged once per spec.
            profile = if (burstDamage > 0f && standoffDist > 0f) {
                PayloadProfile(standoffDist, burstDamage)
            } else {
                log.warn("[GravityPhaseAI] payload 导弹档案推导失败：projSpec=$specId payloadWeaponId=$payloadWeaponId burst=$burstDamage standoff=$standoffDist，该弹体的 payload 威胁通道不生效")
                null
            }
        }
        payloadProfileCache[specId] = profile
        return profile
    }

    /**
     * Uses ≤ ENGAGE_SCAN_RANGE, so an enemy exactly at range counts as engaged here even though
     * pickThreat would not pick it.
     */
    private fun hasEngagedEnemy(engine: CombatEngineAPI, ship: ShipAPI): Boolean =
        engine.ships.any { isValidEnemyShip(ship, it) && distanceSq(ship.location, it.location) <= ENGAGE_SCAN_RANGE * ENGAGE_SCAN_RANGE }

    /**
     * Disabled weapons stay in the denominator. A weapon counts as ready below 0.3 s of cooldown
     * with ammo left, if it uses ammo. Example: 4 weapons, 1 disabled, 1 with 0.5 s cooldown → 2/4
     * = 0.5. A ship with no weapons reports 1.
     */
    private fun weaponsReadyFraction(ship: ShipAPI): Float {
        var total = 0
        var ready = 0
        for (weapon in ship.allWeapons) {
            if (weapon.isDecorative) continue
            val slot = weapon.slot ?: continue
            if (slot.isSystemSlot) continue
            ++total
            if (weapon.isDisabled) continue
            if (weapon.cooldownRemaining >= 0.3f) continue
            if (weapon.usesAmmo() && weapon.ammo <= 0) continue
            ++ready
        }
        return if (total == 0) 1f else ready.toFloat() / total
    }

    /** 非导弹、非 PD 的可用武器中的最大射程。 */
    private fun effectiveWeaponRange(ship: ShipAPI): Float {
        // Returns 0 when no weapon qualifies.
        var maxRange = 0f
        for (weapon in ship.allWeapons) {
            if (weapon.isDecorative) continue
            val slot = weapon.slot ?: continue
            if (slot.isSystemSlot || weapon.isDisabled) continue
            if (weapon.type == WeaponAPI.WeaponType.MISSILE || weapon.type == WeaponAPI.WeaponType.LAUNCH_BAY || weapon.type == WeaponAPI.WeaponType.SYSTEM) continue
            if (weapon.spec.aiHints.contains(WeaponAPI.AIHints.PD) || weapon.spec.aiHints.contains(WeaponAPI.AIHints.PD_ONLY)) continue
            if (weapon.usesAmmo() && weapon.ammo <= 0) continue
            if (weapon.range > maxRange) maxRange = weapon.range
        }
        return maxRange
    }

    /** 非装饰、非系统槽位武器中处于瘫痪（isDisabled）状态的占比。 */
    private fun weaponsDisabledFraction(ship: ShipAPI): Float {
        // A ship with no counted weapons reports 0 here, unlike the readiness fraction, which
        // reports 1.
        var total = 0
        var disabled = 0
        for (weapon in ship.allWeapons) {
            if (weapon.isDecorative) continue
            val slot = weapon.slot ?: continue
            if (slot.isSystemSlot) continue
            ++total
            if (weapon.isDisabled) ++disabled
        }
        return if (total == 0) 0f else disabled.toFloat() / total
    }

    /** 熄火时视为全部停用；否则返回停用引擎占比。 */
    private fun enginesDisabledFraction(ship: ShipAPI): Float {
        // A flameout outranks per-engine damage; a ship with no engines reports 0.
        val controller = ship.engineController
        if (controller.isFlamedOut) return 1f
        val engines = controller.shipEngines
        if (engines.isEmpty()) return 0f
        return engines.count { it.isDisabled }.toFloat() / engines.size
    }

    /**
     * Callers compare against squared limits and take sqrt only when a real distance is needed.
     */
    private fun distanceSq(a: Vector2f, b: Vector2f): Float {
        val dx = a.x - b.x
        val dy = a.y - b.y
        return dx * dx + dy * dy
    }

    companion object {
        private val log: Logger = Global.getLogger(GravityPhaseSituationSampler::class.java)

        /**
         * The three windows nest (0.6 < 1.2 < 2 s) and set the slot boundaries in
         * estimateIncoming.
         */
        const val SOON_WINDOW_SEC: Float = 0.60f
        const val NEAR_WINDOW_SEC: Float = 1.20f
        const val SURFACE_WINDOW_SEC: Float = 2f

        private const val PROJECTILE_SCAN_RANGE: Float = 1500f
        /**
         * Used both as a distance tolerance for near-misses and, in friendlyCatchFrom, as the
         * minimum closing speed.
         */
        private const val MISS_MARGIN: Float = 50f
        private const val APPROACH_SPEED_MIN: Float = 50f
        const val ENGAGE_SCAN_RANGE: Float = 1600f
        private const val COVERAGE_ARC_MARGIN: Float = 10f
        const val FRIENDLY_CATCH_WINDOW_SEC: Float = 1.5f

        const val CONT_BEAM_THREAT_WINDOW_SEC: Float = 1.5f

        const val BURST_BEAM_THREAT_WEIGHT: Float = 0.5f

        const val SCREEN_SCAN_DIST: Float = 800f
        const val SCREEN_AHEAD_HALF_ARC: Float = 60f
        const val LOW_MOBILITY_MAX_SPEED: Float = 70f
        const val LOW_MOBILITY_TURN_RATE: Float = 25f
        const val LOW_MOBILITY_ACCEL: Float = 50f
        const val REAR_ARC_MIN_DIFF: Float = 120f
        const val SURFACE_PROXIMITY_FRAC: Float = 0.9f
        const val SURFACE_FRONT_AXIS_HALF_ARC: Float = 60f
        const val SURFACE_FRONT_AXIS_MAX_DIST: Float = 1000f
        const val UNPHASE_UNSAFE_OVERLAP_FRAC: Float = 0.35f
        const val REAR_SURFACE_SEPARATION_FRAC: Float = 1.5f

        /**
         * Kotlin's % keeps the dividend's sign, so d lies in (−360, 360) before folding into
         * [−180, 180]. Example: 350 vs 10 → 340 → −20 → 20.
         */
        internal fun angleDiffAbs(a: Float, b: Float): Float {
            var d = (a - b) % 360f
            if (d > 180f) d -= 360f
            if (d < -180f) d += 360f
            return abs(d)
        }

        /**
         * Low mobility means slow outright, or both slow to turn and slow to accelerate. Example:
         * speed 80, turn 20, accel 40 → true; the same ship with a turn rate of 30 → false.
         */
        internal fun isLowMobilityTarget(maxSpeed: Float, acceleration: Float, maxTurnRate: Float): Boolean {
            return maxSpeed <= LOW_MOBILITY_MAX_SPEED || (maxTurnRate <= LOW_MOBILITY_TURN_RATE && acceleration <= LOW_MOBILITY_ACCEL)
        }

        internal fun rearSurfaceMinSeparation(shipRadius: Float, enemyRadius: Float): Float {
            return (shipRadius + enemyRadius) * REAR_SURFACE_SEPARATION_FRAC
        }

        /** 相对位置 (px,py)、相对速度 (vx,vy) 在 [0, windowSec] 内的最近距离。 */
        internal fun closestApproachDistance(px: Float, py: Float, vx: Float, vy: Float, windowSec: Float): Float {
            // The minimizing time −(p·v)/|v|² is clamped to [0, windowSec]; a near-zero relative
            // speed keeps time 0, the current distance. Example: p = (300, 0), v = (−100, 0),
            // window 2 → t = 3 clamped to 2 → 100.
            val speedSq = vx * vx + vy * vy
            var time = 0f
            if (speedSq > 1e-6f) {
                time = -(px * vx + py * vy) / speedSq
                if (time < 0f) time = 0f
                if (time > windowSec) time = windowSec
            }
            val atX = px + vx * time
            val atY = py + vy * time
            return sqrt(atX * atX + atY * atY)
        }

        /** 线段 (px,py)+t·(dx,dy), t∈[0,1] 与圆 (cx,cy,radius) 相交判定。退化线段返回 false。 */
        internal fun segmentHitsCircle(px: Float, py: Float, dx: Float, dy: Float, cx: Float, cy: Float, radius: Float): Boolean {
            val lenSq = dx * dx + dy * dy
            if (lenSq < 1e-6f) return false
            // t is the projection of the centre onto the segment, clamped to the endpoints, so
            // only the segment's own extent is tested.
            var t = ((cx - px) * dx + (cy - py) * dy) / lenSq
            if (t < 0f) t = 0f
            if (t > 1f) t = 1f
            val nearX = px + dx * t - cx
            val nearY = py + dy * t - cy
            return nearX * nearX + nearY * nearY <= radius * radius
        }

        /** 持续光束威胁：DPS × CONT_BEAM_THREAT_WINDOW_SEC。 */
        internal fun beamThreatNear(dps: Float): Float {
            // Example: 200 DPS → 300 threat.
            return dps * CONT_BEAM_THREAT_WINDOW_SEC
        }

        /** 爆发光束威胁：burstDamage × BURST_BEAM_THREAT_WEIGHT。 */
        internal fun beamThreatSoon(burstDamage: Float): Float {
            // Example: 1000 burst damage → 500 threat.
            return burstDamage * BURST_BEAM_THREAT_WEIGHT
        }
    }
}
