/*
 * Computes how far a beam should be drawn by cutting its line at the first thing it would strike:
 * a ship's shield or hull, then a non-allied missile, then an asteroid. resolve gets the
 * ship-clipped line from clip, then tests missiles and asteroids against a shrinking nearest
 * distance, so each later test only counts obstacles closer than the current end. Shields,
 * missiles, asteroids and hulls without exact bounds all use rayCircleEnterDistance. Hulls with
 * exact bounds use LazyLib collision points. A clipped length never drops below MIN_VISUAL_LENGTH.
 */
package cn.zaldatro.astd.renderer.effect.projectile.beam

import com.fs.starfarer.api.combat.CollisionClass
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.ShieldAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.WeaponAPI
import org.lazywizard.lazylib.MathUtils
import org.lwjgl.util.vector.Vector2f
import kotlin.math.sqrt

object BeamVisualClipper {

    private const val MIN_VISUAL_LENGTH = 1f

    fun resolve(
        engine: CombatEngineAPI,
        weapon: WeaponAPI,
        phasedShipsBlock: Boolean,
        beamCollisionClass: CollisionClass? = null,
        missilesBlock: Boolean = true
    ): BeamLineUtil.BeamLine {
        // Only fire point 0 is used, and the line is aimed along the weapon's current angle.
        val from = weapon.getFirePoint(0)
        val facing = weapon.currAngle
        // With NONE or RAY_FIGHTER the beam passes through all allied ships in clip; with a null
        // class only allied fighters are passed through.
        val friendlyTransparent = beamCollisionClass == CollisionClass.NONE
                || beamCollisionClass == CollisionClass.RAY_FIGHTER

        var line: BeamLineUtil.BeamLine = clip(
            engine.ships,
            weapon.ship,
            from,
            facing,
            weapon.range,
            phasedShipsBlock,
            friendlyTransparent
        )
        // nearest starts at the ship-clipped length and is passed as the ray limit, so missiles
        // and asteroids beyond the ship hit return null.
        var nearest = line.length
        if (missilesBlock) {
            val sourceOwner = weapon.ship?.owner
            for (missile in engine.missiles) {
                if (missile.collisionClass == CollisionClass.NONE || missile.isFizzling) {
                    continue
                }
                // Missiles that have already dealt damage no longer block.
                if (missile.didDamage()) {
                    continue
                }
                // Same-owner missiles are skipped; when the weapon has no ship, missiles of every
                // owner block.
                if (sourceOwner != null && missile.owner == sourceOwner) {
                    continue
                }
                val loc = missile.location
                val d = rayCircleEnterDistance(
                    from.x, from.y, line.dirUnit.x, line.dirUnit.y, nearest,
                    loc.x, loc.y, missile.collisionRadius
                )
                if (d != null && d < nearest) nearest = d
            }
        }

        // A null beamCollisionClass still checks asteroids; only NONE skips them.
        if (beamCollisionClass != CollisionClass.NONE) {
            for (asteroid in engine.asteroids) {
                if (asteroid.collisionClass == CollisionClass.NONE) continue
                val loc = asteroid.location
                val d = rayCircleEnterDistance(
                    from.x, from.y, line.dirUnit.x, line.dirUnit.y, nearest,
                    loc.x, loc.y, asteroid.collisionRadius
                )
                if (d != null && d < nearest) nearest = d
            }
        }

        // The line is rebuilt from the original point and facing only when a missile or asteroid
        // was closer than the ship clip; otherwise clip's line is returned as is.
        if (nearest < line.length) {
            line = BeamLineUtil.fromRay(from, facing, nearest.coerceAtLeast(MIN_VISUAL_LENGTH))
        }
        return line
    }

    fun clip(
        ships: Iterable<ShipAPI>,
        source: ShipAPI?,
        from: Vector2f,
        facing: Float,
        range: Float,
        phasedShipsBlock: Boolean,
        friendlyTransparent: Boolean = false
    ): BeamLineUtil.BeamLine {
        // Each ship test gets the closest hit so far as its limit, so farther ships return null or
        // a larger distance and never win.
        val ray = BeamLineUtil.fromRay(from, facing, range.coerceAtLeast(MIN_VISUAL_LENGTH))
        var nearest = ray.length

        for (ship in ships) {
            if (!blocksBeam(ship, source, phasedShipsBlock, friendlyTransparent)) continue
            val d = hitDistance(ship, ray, nearest) ?: continue
            if (d < nearest) nearest = d
        }

        // No ship hit inside the full range: the unclipped ray is returned.
        if (nearest >= ray.length) {
            return ray
        }
        return BeamLineUtil.fromRay(
            ray.from,
            facing,
            nearest.coerceAtLeast(MIN_VISUAL_LENGTH),
        )
    }

    /**
     * 射线 @A + t·dir (dir 为单位向量) 与圆 (c, r) 第一个进入点的距离。
     * 起点在圆内返回 0；无交点（含圆在射线后方 / 圆心侧向偏差 > r）返回 null。
     */
    fun rayCircleEnterDistance(
        fromX: Float, fromY: Float,
        dirUnitX: Float, dirUnitY: Float,
        length: Float,
        cx: Float, cy: Float, r: Float
    ): Float? {
        if (length <= 0f || r <= 0f) return null
        val ox = cx - fromX
        val oy = cy - fromY
        val centerDistSq = ox * ox + oy * oy
        val rSq = r * r

        // 起点在圆内：视为命中距离 0。
        if (centerDistSq <= rSq) return 0f

        val proj = ox * dirUnitX + oy * dirUnitY
        if (proj <= 0f) return null // 圆在射线后方

        // Squared perpendicular distance from the centre to the ray line, valid only because dir
        // is unit length.
        val perpSq = centerDistSq - proj * proj
        if (perpSq > rSq) return null // 侧向偏差超出半径

        // Example: from (0,0), dir (1,0), circle (10,3) r 5: centerDistSq 109, proj 10, perpSq 9,
        // enter = 10 - sqrt(25 - 9) = 6.
        val enter = proj - sqrt((rSq - perpSq).coerceAtLeast(0f))
        return if (enter > length) null else enter
    }

    /**
     * 单个 ship 是否拦截这道 beam。
     *
     * 与「实际命中判定」区分开：本方法只回答 yes/no，命中点距离由 [hitDistance] 算。
     */
    private fun blocksBeam(
        ship: ShipAPI,
        source: ShipAPI?,
        phasedShipsBlock: Boolean,
        friendlyTransparent: Boolean
    ): Boolean {
        // The firing ship never blocks its own beam. For phased ships, phasedShipsBlock alone
        // decides, before collision class is checked.
        if (ship === source) return false
        if (ship.isPhased) return phasedShipsBlock
        if (ship.collisionClass == CollisionClass.NONE) return false
        // Allied fighters never block; allied non-fighters block unless friendlyTransparent.
        if (source != null && ship.owner == source.owner && (ship.isFighter || friendlyTransparent)) {
            return false
        }
        return true
    }

    /**
     * 算 beam 击中 [ship] 的距离（不超过 [limit]）。
     */
    private fun hitDistance(ship: ShipAPI, ray: BeamLineUtil.BeamLine, limit: Float): Float? {
        // The shield distance is always computed; the coarse collision-radius segment test only
        // decides whether the hull is tested.
        val shield = shieldEnterDistance(ship, ray, limit)
        val loc = ship.location
        val intersects = org.lazywizard.lazylib.CollisionUtils.getCollides(
            ray.from, pointAt(ray, limit), loc, ship.collisionRadius
        )
        if (!intersects) return shield

        val hull = hullEnterDistance(ship, ray, limit) ?: return shield
        // The hull wins only when strictly closer than the shield; on a tie the shield distance is
        // returned.
        if (shield != null && !(hull < shield)) return shield
        return hull
    }

    /** 盾牌进入距离；没盾 / 盾未开启 / 盾太远 / 不命中扇形统一返回 null。 */
    private fun shieldEnterDistance(ship: ShipAPI, ray: BeamLineUtil.BeamLine, limit: Float): Float? {
        val shield = ship.shield ?: return null
        if (shield.type == ShieldAPI.ShieldType.NONE || shield.type == ShieldAPI.ShieldType.PHASE) return null
        if (!shield.isOn) return null

        val c = shield.location
        val r = shield.radius
        // 射线起点已在盾圈内时不打盾。
        if (MathUtils.getDistanceSquared(ray.from, c) <= r * r) return null

        val d = rayCircleEnterDistance(
            ray.from.x, ray.from.y, ray.dirUnit.x, ray.dirUnit.y, limit, c.x, c.y, r
        ) ?: return null
        // The arc is tested at the entry point on the shield circle, so a ray entering through the
        // uncovered part of the circle gets null.
        return if (shield.isWithinArc(pointAt(ray, d))) d else null
    }

    /** 船壳进入距离；走 LazyLib 的碰撞点 / 圆，命中不到返回 null。 */
    private fun hullEnterDistance(ship: ShipAPI, ray: BeamLineUtil.BeamLine, limit: Float): Float? {
        val loc = ship.location
        val exactBounds = ship.exactBounds
        // Without exact bounds, the hull is treated as the ship's collision circle.
        if (exactBounds == null) {
            return rayCircleEnterDistance(
                ray.from.x, ray.from.y, ray.dirUnit.x, ray.dirUnit.y, limit,
                loc.x, loc.y, ship.collisionRadius
            )
        }
        // 先把 bounds 同步到船当前的位置与朝向。
        exactBounds.update(loc, ship.facing)
        val hit = org.lazywizard.lazylib.CollisionUtils.getCollisionPoint(
            ray.from, pointAt(ray, limit), ship
        ) ?: return null
        // The distance is taken from the ray start to LazyLib's hit point, so it compares directly
        // with the circle distances.
        return MathUtils.getDistance(ray.from, hit)
    }

    /**
     * Point dist units along the ray, used as a segment end and as the shield arc sample point.
     */
    private fun pointAt(ray: BeamLineUtil.BeamLine, dist: Float): Vector2f =
        Vector2f(ray.from.x + ray.dirUnit.x * dist, ray.from.y + ray.dirUnit.y * dist)
}
