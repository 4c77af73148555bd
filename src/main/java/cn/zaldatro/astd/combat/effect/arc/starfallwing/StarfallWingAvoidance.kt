/*
 * Computes a heading correction that keeps a projectile clear of nearby bodies. For each obstacle,
 * steer predicts the closest approach between the body and a mover going straight along the
 * current heading at the given speed. It works out the turn angle needed to widen that gap to the
 * radius plus CLEARANCE, and keeps the largest angle together with its side. scanRange gives the
 * search radius a caller needs so that every obstacle steer can react to is included. latchedSide
 * matters only for near-collinear obstacles, where it picks the side.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import com.fs.starfarer.api.combat.CollisionClass
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.ShipAPI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt
import org.lwjgl.util.vector.Vector2f

/**
 * 星梭前向障碍规避的纯数学原语。
 *
 * 本对象不碰引擎，障碍物以普通数据传入。
 */
internal object StarfallWingAvoidance {
    /** 障碍物半径之外额外保留的安全间距。 */
    const val CLEARANCE = 70f

    /** 前向预看最长时间。 */
    const val LOOKAHEAD_SECONDS = 0.75f

    /** 单次转向的最大偏航角。 */
    const val MAX_DEFLECTION = 55f

    /** 横向偏移小于该值时视为共线，沿用锁定的避让侧。 */
    const val COLLINEAR_LATERAL = 25f

    /** 障碍扫描间隔。 */
    const val SCAN_INTERVAL = 0.1f

    private const val SCAN_PADDING = 300f

    private const val COLLINEAR_SIDE = 1f

    private const val EPSILON = 0.001f

    /**
     * For speed 400 the range is 400 × 0.75 + 70 + 300 = 670, unless limitDistance is smaller.
     */
    fun scanRange(speed: Float, limitDistance: Float): Float =
        minOf(limitDistance, speed * LOOKAHEAD_SECONDS + CLEARANCE + SCAN_PADDING)

    fun steer(
        origin: Vector2f,
        heading: Float,
        speed: Float,
        limitDistance: Float,
        obstacles: List<StarfallWingBody>,
        latchedSide: Float,
    ): StarfallWingSteer {
        val headingRad = Math.toRadians(heading.toDouble())
        val headingX = cos(headingRad).toFloat()
        val headingY = sin(headingRad).toFloat()
        val shipVX = headingX * speed
        val shipVY = headingY * speed
        // The lookahead shrinks when limitDistance would be covered sooner, and speed is floored
        // at 1 to avoid dividing by zero. For example, speed 400 with limit 200 gives 0.5 seconds.
        val horizon = minOf(LOOKAHEAD_SECONDS, limitDistance / max(speed, 1f))
        var deflection = 0f
        var side = 0f

        for (obstacle in obstacles) {
            val relativeX = obstacle.location.x - origin.x
            val relativeY = obstacle.location.y - origin.y
            val along = relativeX * headingX + relativeY * headingY
            val needed = obstacle.radius + CLEARANCE
            val velocityX = obstacle.velocity.x - shipVX
            val velocityY = obstacle.velocity.y - shipVY
            val velocityLenSq = velocityX * velocityX + velocityY * velocityY
            // When the velocities are nearly equal there is no closest-approach time, so the
            // current offset is used.
            val tCpa = if (velocityLenSq <= EPSILON) {
                0f
            } else {
                -(relativeX * velocityX + relativeY * velocityY) / velocityLenSq
            }
            // Obstacles that are already receding and lie behind the heading are ignored; one
            // behind but still closing is kept.
            if (tCpa <= 0f && along < 0f) continue

            val t = tCpa.coerceIn(0f, horizon)
            val missX = relativeX + velocityX * t
            val missY = relativeY + velocityY * t
            val missSq = missX * missX + missY * missY
            if (missSq >= needed * needed) continue

            val miss = sqrt(missSq)
            val gap = needed - miss
            // travel is the forward distance available for opening the gap, floored at 1. The asin
            // argument is capped at 1, so a gap larger than travel asks for 90 degrees. Example:
            // speed 400, a stationary obstacle of radius 50 lying 200 units dead ahead gives tCpa
            // 0.5, miss 0, gap 120, travel 200, and asin(0.6) ≈ 36.9 degrees.
            val travel = max(speed * t, maxOf(along, 1f))
            val required = Math.toDegrees(asin((gap / travel).coerceAtMost(1f).toDouble())).toFloat()
            if (required <= deflection) continue

            deflection = required
            // cross is the miss point's signed sideways offset from the heading. An offset beyond
            // 25 counterclockwise gives side -1, and beyond 25 clockwise gives +1. Anything nearer
            // the line reuses latchedSide, or +1 when that is zero.
            val cross = headingX * missY - headingY * missX
            side = when {
                cross > COLLINEAR_LATERAL -> -COLLINEAR_SIDE
                cross < -COLLINEAR_LATERAL -> COLLINEAR_SIDE
                latchedSide != 0f -> latchedSide
                else -> COLLINEAR_SIDE
            }
        }

        // With no threatening obstacle both fields are zero. Otherwise the turn is capped at
        // MAX_DEFLECTION, so a need of 70 degrees still yields ±55.
        if (deflection <= 0f) return NO_STEER
        return StarfallWingSteer(
            deflection = side * minOf(deflection, MAX_DEFLECTION),
            side = side,
        )
    }

    /**
     * Shared result returned whenever no turn is needed.
     */
    private val NO_STEER = StarfallWingSteer(0f, 0f)
}

/*
 * Collects the ships a projectile should steer around, as StarfallWingBody values for
 * StarfallWingAvoidance. A ship is dropped if it is the firing ship or shares a station with the
 * target. It is also dropped if it has no collision, is phased, or is a live fighter while
 * fighters are ignored. The remaining ships must lie within range of origin, measured to their
 * edge.
 */
internal fun starfallWingIgnoresObstacle(
    ship: ShipAPI,
    source: ShipAPI?,
    target: ShipAPI?,
): Boolean {
    if (ship === source) return true
    if (target == null) return false
    // 与目标同属一座空间站（本体或模块）的舰船不作为障碍。
    val shipStation = ship.parentStation ?: ship
    val targetStation = target.parentStation ?: target
    return shipStation === targetStation
}

internal fun starfallWingScanObstacles(
    engine: CombatEngineAPI,
    origin: Vector2f,
    range: Float,
    projectileRadius: Float,
    ignoreFighters: Boolean,
    source: ShipAPI?,
    target: ShipAPI?,
): List<StarfallWingBody> {
    val result = mutableListOf<StarfallWingBody>()
    for (ship in engine.ships) {
        if (starfallWingIgnoresObstacle(ship, source, target)) continue
        if (ship.collisionClass == CollisionClass.NONE) continue
        if (ship.isPhased) continue
        // 忽略战斗机时跳过未成残骸的战斗机，残骸仍算障碍。
        if (ignoreFighters && ship.isFighter && !ship.isHulk) continue

        val dx = ship.location.x - origin.x
        val dy = ship.location.y - origin.y
        // Squared distances avoid a square root. Adding collisionRadius keeps large ships whose
        // centre lies beyond range but whose edge is inside.
        val reachable = range + ship.collisionRadius
        if (dx * dx + dy * dy > reachable * reachable) continue

        result += StarfallWingShipBody(
            ship = ship,
            radius = ship.collisionRadius + projectileRadius,
        )
    }
    return result
}
