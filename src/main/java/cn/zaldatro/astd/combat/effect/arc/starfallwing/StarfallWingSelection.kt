/*
 * Picks the shuttle type for a shot from the kind of launch target and whether an active shield
 * faces the line of approach. shieldedApproach checks every live, unphased ship that shares the
 * target's station root, so a shielded module of a station also counts. It leaves the geometry to
 * shieldCoversApproach, and its result reaches choose as the shielded flag.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import com.fs.starfarer.api.combat.ShipAPI
import org.lwjgl.util.vector.Vector2f
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

object StarfallWingSelection {
	fun shieldedApproach(origin: Vector2f, target: ShipAPI, ships: List<ShipAPI>): Boolean {
		val root = target.parentStation ?: target
		return ships.any { ship ->
			(ship.parentStation ?: ship) === root &&
				ship.isAlive &&
				!ship.isHulk &&
				!ship.isPhased &&
				ship.shield?.takeIf { it.isOn }?.let { shield ->
					shieldCoversApproach(
						origin,
						target.location,
						shield.location,
						shield.radius,
						shield.facing,
						shield.activeArc
					)
				} == true
		}
	}

	fun shieldCoversApproach(
		origin: Vector2f,
		target: Vector2f,
		shieldCenter: Vector2f,
		radius: Float,
		facing: Float,
		activeArc: Float
	): Boolean {
		if (radius <= 0f || activeArc <= 0f) return false
		val offsetX = origin.x - shieldCenter.x.toDouble()
		val offsetY = origin.y - shieldCenter.y.toDouble()
		val directionX = target.x - origin.x.toDouble()
		val directionY = target.y - origin.y.toDouble()
		// Solves |offset + t·direction| = radius along the segment from origin (t=0) to target
		// (t=1). If constant is 0 or less, the origin is already inside the circle and there is no
		// entry point.
		val quadratic = directionX * directionX + directionY * directionY
		val constant = offsetX * offsetX + offsetY * offsetY - radius.toDouble() * radius
		if (quadratic == 0.0 || constant <= 0.0) return false
		val linear = offsetX * directionX + offsetY * directionY
		val discriminant = linear * linear - quadratic * constant
		if (discriminant < 0.0) return false

		// The smaller root is the first crossing. Example: origin (-10,0), centre (0,0), radius 5,
		// target (0,0) gives quadratic 100, linear -100, constant 75, discriminant 2500 and entry
		// 0.5, at point (-5,0) and angle 180°.
		val entry = (-linear - sqrt(discriminant)) / quadratic
		if (entry < 0.0 || entry > 1.0) return false
		val entryAngle = Math.toDegrees(atan2(
			offsetY + directionY * entry,
			offsetX + directionX * entry
		)).toFloat()
		// The entry point counts only if its angle lies within half the active arc of the shield's
		// facing.
		return abs(StarfallWingTargeting.angleBetween(facing, entryAngle)) <= activeArc * 0.5f
	}

	fun choose(
		randomUnit: Float,
		hasTarget: Boolean,
		fighter: Boolean,
		shielded: Boolean
	): StarfallWingTuning.ShuttleType {
		// randomUnit must be in [0,1), as from Random.nextFloat().
		require(randomUnit >= 0f && randomUnit < 1f)
		val favoured = if (hasTarget && !fighter) {
			if (shielded) {
				StarfallWingTuning.ShuttleType.GOLD
			} else {
				StarfallWingTuning.ShuttleType.BLUE
			}
		} else {
			null
		}
		// Weights start at 1 each. An unshielded ship target raises blue and red to 2, a shielded
		// one raises gold to 3, and a fighter raises purple to 3. An unshielded ship gives 2,2,1,1
		// out of 6, so 0.3 is below 2/6 and picks BLUE.
		val blue = if (favoured == StarfallWingTuning.ShuttleType.BLUE) 2f else 1f
		val red = blue
		val gold = if (favoured == StarfallWingTuning.ShuttleType.GOLD) 3f else 1f
		val purple = if (hasTarget && fighter) 3f else 1f
		val total = blue + red + gold + purple
		return when {
			randomUnit < blue / total -> StarfallWingTuning.ShuttleType.BLUE
			randomUnit < (blue + red) / total -> StarfallWingTuning.ShuttleType.RED
			randomUnit < (blue + red + gold) / total -> StarfallWingTuning.ShuttleType.GOLD
			else -> StarfallWingTuning.ShuttleType.PURPLE
		}
	}
}
