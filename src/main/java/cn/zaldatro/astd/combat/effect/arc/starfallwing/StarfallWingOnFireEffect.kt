/*
 * Replaces each fired round with a shuttle projectile whose strength depends on a random power
 * roll and the charge spent. onFire draws charge from the source ship and rolls a power value. It
 * picks a shuttle type from the launch target, spawns the shuttle under a temporary speed
 * multiplier and removes the original round. It then scales the shuttle's damage and bounds by
 * power and hands the shuttle, with its StarfallWingShot state, to the guidance and visual
 * trackers. The hit listener is attached to the source ship the first time it fires.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import cn.zaldatro.astd.api.AstdLog
import cn.zaldatro.astd.combat.hullmods.arc.ImaginaryCharge
import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl
import cn.zaldatro.astd.renderer.projectile.driver.ProjectileVfxDriverPlugin
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import com.fs.starfarer.api.combat.OnFireEffectPlugin
import com.fs.starfarer.api.combat.WeaponAPI
import com.fs.starfarer.api.loading.ProjectileSpecAPI
import org.lwjgl.util.vector.Vector2f
import kotlin.math.PI
import kotlin.random.Random

/**
 * Key of the energy projectile speed multiplier that exists only while the shuttle is being
 * spawned.
 */
private const val SHUTTLE_SPEED_MOD = "astd_starfall_wing_shuttle_spawn_speed"

class StarfallWingOnFireEffect : OnFireEffectPlugin {
	override fun onFire(projectile: DamagingProjectileAPI, weapon: WeaponAPI, engine: CombatEngineAPI) {
		// Without a source ship there is no charge to draw from, so the round is logged and
		// removed.
		val source = weapon.ship
			?: projectile.source
			?: run {
				AstdLog.logger.error("坠星残翼发射源缺失: weapon=${weapon.id}")
				engine.removeEntity(projectile)
				return
			}
		// Checked first so that repeated fire never stacks duplicate listeners.
		if (!source.hasListenerOfClass(StarfallWingHitListener::class.java)) {
			source.addListener(StarfallWingHitListener())
		}
		val baseSpeed = projectile.moveSpeed
		val baseDamage = projectile.baseDamageAmount
		val spent = ImaginaryCharge.of(source).consumeFraction(StarfallWingTuning.CHARGE_FRACTION)
		// Owner 0 selects the player-side difficulty values.
		val playerSide = source.owner == 0
		val power = StarfallWingTuning.power(
			Random.nextFloat(),
			spent,
			DifficultyTuningImpl.valueFor(StarfallWingTuning.POWER_MIN, playerSide),
			DifficultyTuningImpl.valueFor(StarfallWingTuning.POWER_MAX, playerSide),
			DifficultyTuningImpl.valueFor(StarfallWingTuning.CHARGE_CONVERSION, playerSide)
		)
		val speedFactor = StarfallWingTuning.speedFactor(power)
		val target = StarfallWingGuidance.launchTarget(engine, projectile, baseSpeed * speedFactor, weapon.range)
		// Only non-fighter targets are checked for a shield facing the approach; a null or fighter
		// target gives false.
		val guarded = target?.isFighter == false
			&& StarfallWingSelection.shieldedApproach(projectile.location, target, engine.ships)
		val type = StarfallWingSelection.choose(
			Random.nextFloat(),
			target != null,
			target?.isFighter ?: false,
			guarded
		)
		val damage = baseDamage * type.damageFactor * power *
			DifficultyTuningImpl.valueFor(StarfallWingTuning.DAMAGE_FACTOR, playerSide)
		val size = StarfallWingTuning.sizeFactor(power)
		val spawnId = StarfallWingTuning.SHUTTLE_LAUNCHER_ID
		val spawnSpec = Global.getSettings().getWeaponSpec(spawnId).projectileSpec as ProjectileSpecAPI
		// Ratio of the fired round's base speed to the shuttle's own. With the multiplier below,
		// the shuttle starts at the fired round's speed times speedFactor; for example, 600 over
		// 300 gives 2.
		val spawnSpeedFactor = projectile.projectileSpec.getMoveSpeed(null, null) /
			spawnSpec.getMoveSpeed(null, null)
		val speedStat = source.mutableStats.energyProjectileSpeedMult
		speedStat.modifyMult(SHUTTLE_SPEED_MOD, spawnSpeedFactor * speedFactor)
		// The finally block removes the multiplier even if spawning throws, so the ship's other
		// energy weapons keep their normal speed.
		val shuttle = try {
			engine.spawnProjectile(
				source,
				weapon,
				spawnId,
				Vector2f(projectile.location),
				projectile.facing,
				Vector2f()
			) as DamagingProjectileAPI
		} finally {
			speedStat.unmodifyMult(SHUTTLE_SPEED_MOD)
		}
		engine.removeEntity(projectile)
		shuttle.damage.type = type.damageType
		shuttle.damageAmount = damage
		// Only blue shuttles carry flux damage, at twice the hit damage.
		shuttle.damage.fluxComponent = if (type == StarfallWingTuning.ShuttleType.BLUE) damage * 2f else 0f
		shuttle.collisionRadius *= size
		// Segment points are copied before clear() so the shape is rebuilt from the original
		// points. Only y coordinates are scaled by size, and update() places the rebuilt bounds at
		// the shuttle.
		shuttle.exactBounds?.let { bounds ->
			val segments = bounds.origSegments.map { segment ->
				Vector2f(segment.p1) to Vector2f(segment.p2)
			}
			bounds.clear()
			segments.forEach { (point1, point2) ->
				bounds.addSegment(point1.x, point1.y * size, point2.x, point2.y * size)
			}
			bounds.update(shuttle.location, shuttle.facing)
		}
		// phase is a random angle in [0, 2π).
		val shot = StarfallWingShot(
			type,
			power,
			baseSpeed * speedFactor,
			weapon.range,
			Random.nextFloat() * 2f * PI.toFloat()
		)
		shuttle.setCustomData(StarfallWingTuning.SHOT_STATE_KEY, shot)
		shuttle.setCustomData(StarfallWingTuning.VISUAL_SCALE_KEY, size)
		shuttle.setCustomData(StarfallWingTuning.BASE_SPEED_KEY, baseSpeed)
		StarfallWingGuidance.track(engine, shuttle, shot, target)
		ProjectileVfxDriverPlugin.track(engine, shuttle, type.vfxId)
	}
}
