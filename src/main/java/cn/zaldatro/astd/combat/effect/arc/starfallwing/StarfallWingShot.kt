/*
 * Per-shuttle state that onFire stores in custom data. The launch parameters are fixed, while the
 * internal setters limit changes to the tracking fields to this module.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import com.fs.starfarer.api.combat.ShipAPI

class StarfallWingShot(
	val type: StarfallWingTuning.ShuttleType,
	val power: Float,
	val speed: Float,
	val range: Float,
	val phase: Float
) {
	var liveTargetHit = false
	var travelled = 0f
		internal set
	var target: ShipAPI? = null
		internal set
	var availability = AVAILABILITY_NONE
		internal set
	var aimScore = 0f
		internal set
	var avoidanceDeflection = 0f
		internal set
	// 每发只允许引爆一次
	private var exploded = false

	/**
	 * Only the first caller gets true, so each shot explodes at most once.
	 */
	fun claimExplosion(): Boolean {
		if (exploded) return false
		exploded = true
		return true
	}

	companion object {
		const val AVAILABILITY_LOCK = 0
		const val AVAILABILITY_SHIP = 1
		const val AVAILABILITY_FIGHTER = 2
		const val AVAILABILITY_SHIP_OUT_OF_RANGE = 3
		const val AVAILABILITY_NONE = 5
	}
}
