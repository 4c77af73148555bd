/*
 * Collects the ships a projectile should steer around, as StarfallWingBody values for
 * StarfallWingAvoidance. A ship is dropped if it is the firing ship or shares a station with the
 * target. It is also dropped if it has no collision, is phased, or is a live fighter while
 * fighters are ignored. The remaining ships must lie within range of origin, measured to their
 * edge.
 */
@file:JvmName("StarfallWingAvoidanceKt")

package cn.zaldatro.astd.combat.effect.arc.starfallwing

import com.fs.starfarer.api.combat.CollisionClass
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.ShipAPI
import org.lwjgl.util.vector.Vector2f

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
