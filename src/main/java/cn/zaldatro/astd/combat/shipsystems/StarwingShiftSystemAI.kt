/*
 * Decides each frame whether the ship should fire its system, trying three checks in priority
 * order. The first is a missile dodge. The second, on a throttled scan, is a retreat from the
 * nearest enemy. The third is an engage jump that lands the starfall weapon in range. init must
 * run first, because advance returns early while the stored ship, system and engine are still
 * null. Every check returns right after calling useSystem, so at most one activation happens per
 * call.
 */
package cn.zaldatro.astd.combat.shipsystems

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ShipSystemAIScript
import com.fs.starfarer.api.combat.ShipSystemAPI
import com.fs.starfarer.api.combat.ShipwideAIFlags
import com.fs.starfarer.api.util.IntervalUtil
import org.lazywizard.lazylib.MathUtils
import org.lwjgl.util.vector.Vector2f

/**
 * 流星系统 AI。以最近的敌舰而非锁定目标为参照。
 */
class StarwingShiftSystemAI : ShipSystemAIScript {
    private var ship: ShipAPI? = null
    private var system: ShipSystemAPI? = null
    private var engine: CombatEngineAPI? = null
    private val scanInterval = IntervalUtil(SCAN_INTERVAL_MIN, SCAN_INTERVAL_MAX)

    override fun init(ship: ShipAPI, system: ShipSystemAPI, flags: ShipwideAIFlags, engine: CombatEngineAPI) {
        this.ship = ship
        this.system = system
        this.engine = engine
        // Forcing the interval to elapsed lets the first advance call scan at once instead of
        // waiting 0.3 to 0.5 seconds.
        scanInterval.forceIntervalElapsed()
    }

    override fun advance(
        amount: Float,
        missileDangerDir: Vector2f?,
        collisionDangerDir: Vector2f?,
        target: ShipAPI?,
    ) {
        val ship = ship ?: return
        val system = system ?: return
        val engine = engine ?: return
        if (engine.isPaused || ship.isHulk || system.state != ShipSystemAPI.SystemState.IDLE) {
            return
        }
        if (system.ammo <= 0 || !system.canBeActivated() || ship.fluxTracker.isOverloadedOrVenting) {
            return
        }

        // The missile check runs every frame, ahead of the scan throttle, so a dodge is never
        // delayed by the interval.
        if (missileThreat(ship, engine) && shieldNotCoveringDanger(ship, missileDangerDir)) {
            ship.useSystem()
            return
        }

        scanInterval.advance(amount)
        if (!scanInterval.intervalElapsed()) return
        val enemy = nearestEnemy(ship, engine) ?: return
        val toEnemy = Vector2f.sub(enemy.location, ship.location, null)
        val distance = toEnemy.length()
        // This skips the case where the two centers nearly coincide, so normalise never divides by
        // a near-zero length.
        if (distance <= 1f) return
        toEnemy.normalise()

        val velocity = ship.velocity
        val speed = velocity.length()
        // alignment is the cosine between velocity and the direction to the enemy: 1 means heading
        // straight at it, -1 straight away. Near-zero speed gives 0, which satisfies neither the
        // retreat test (below 0) nor the engage test (0.5 or more).
        val alignment = if (speed <= 1f) 0f else Vector2f.dot(velocity, toEnemy) / speed
        val fluxRetreat = (ship.fluxTracker?.fluxLevel ?: 0f) >= RETREAT_FLUX_THRESHOLD
        val hullRetreat = ship.hullLevel <= RETREAT_HULL_THRESHOLD
        // 高幅能或低结构且正在远离敌舰时，用系统脱离
        if ((fluxRetreat || hullRetreat) && alignment < 0f) {
            ship.useSystem()
            return
        }

        val weapon = ship.allWeapons.firstOrNull { it.id == "astd_starfall_wing" } ?: return
        // The shift length starts at 400 and is scaled by the ship's system range bonus.
        val shiftDistance = ship.mutableStats.systemRangeBonus.computeEffective(400f)
        val postDistance = StarwingShiftMath.distanceAfterShift(distance, shiftDistance, alignment)
        val currentSurface = distance - ship.collisionRadius - enemy.collisionRadius
        val postSurface = postDistance - ship.collisionRadius - enemy.collisionRadius
        val generousRange = weapon.range * 0.8f
        val burstWindow = weapon.range * 0.25f
        // Example: with weapon range 1000, the generous range is 800 and the burst window 250. The
        // system fires only if the hull-to-hull gap is now over 800, the heading is within about
        // 60 degrees of the enemy, and the predicted gap falls between 250 and 1000 while getting
        // closer.
        if (currentSurface > generousRange && alignment >= ENGAGE_APPROACH_MIN &&
            postSurface <= weapon.range && postSurface >= burstWindow && postDistance < distance
        ) {
            ship.useSystem()
        }
    }

    private fun missileThreat(ship: ShipAPI, engine: CombatEngineAPI): Boolean {
        var closeMissiles = 0
        // Only enemy missiles within three collision radii count. A single missile dealing at
        // least 20% of max hull triggers immediately; otherwise three or more are needed.
        val closeRange = ship.collisionRadius * 3f
        val heavyMissileDamage = ship.maxHitpoints * 0.2f
        engine.missiles.forEach { missile ->
            if (missile.owner == ship.owner || missile.isFading || missile.isFizzling) return@forEach
            if (MathUtils.getDistance(ship.location, missile.location) > closeRange) return@forEach
            closeMissiles++
            if (missile.damageAmount >= heavyMissileDamage) return true
        }
        return closeMissiles >= MISSILE_COUNT_THRESHOLD
    }

    private fun shieldNotCoveringDanger(ship: ShipAPI, missileDangerDir: Vector2f?): Boolean {
        val shield = ship.shield ?: return true
        if (!shield.isOn) return true
        // With the shield up, a missing danger direction, or one whose squared length is at most
        // 1, means no dodge. Otherwise a point two collision radii along it is tested against the
        // shield arc.
        val direction = missileDangerDir ?: return false
        if (direction.lengthSquared() <= 1f) return false
        val sample = Vector2f(
            ship.location.x + direction.x * ship.collisionRadius * 2f,
            ship.location.y + direction.y * ship.collisionRadius * 2f
        )
        return !shield.isWithinArc(sample)
    }

    /**
     * Does a linear scan by center distance, skipping self, allies, dead ships, hulks, fighters
     * and phased ships. It returns null when none qualify, which ends that scan in advance.
     */
    private fun nearestEnemy(ship: ShipAPI, engine: CombatEngineAPI): ShipAPI? {
        var best: ShipAPI? = null
        var bestDistance = Float.MAX_VALUE
        for (candidate in engine.ships) {
            if (candidate == null) continue
            if (candidate === ship || candidate.owner == ship.owner || !candidate.isAlive ||
                candidate.isHulk || candidate.isFighter || candidate.isPhased
            ) continue
            val distance = MathUtils.getDistance(ship.location, candidate.location)
            if (distance < bestDistance) {
                best = candidate
                bestDistance = distance
            }
        }
        return best
    }

    companion object {
        private const val SCAN_INTERVAL_MIN = 0.3f
        private const val SCAN_INTERVAL_MAX = 0.5f
        private const val RETREAT_FLUX_THRESHOLD = 0.75f
        private const val RETREAT_HULL_THRESHOLD = 0.4f
        private const val ENGAGE_APPROACH_MIN = 0.5f
        private const val MISSILE_COUNT_THRESHOLD = 3
    }
}
