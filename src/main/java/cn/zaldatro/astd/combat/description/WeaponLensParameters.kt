/*
 * Builds ordered maps from description placeholder keys to formatted numbers for lens weapons,
 * each read from a difficulty parameter through DifficultyTuning.valueFor with the isPlayer flag
 * and formatted by DescriptionNumbers. The functions are stateless and independent of each other.
 */
package cn.zaldatro.astd.combat.description

import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.combat.effect.generic.gravitycollapse.GravityCollapseWeaponSpecs
import cn.zaldatro.astd.combat.effect.lens.AnnihilationVortexDifficulty
import cn.zaldatro.astd.combat.effect.lens.iceshard.IceShardMirvDifficulty
import cn.zaldatro.astd.combat.effect.lens.stellar.StellarMrmDifficulty

object WeaponLensParameters {

	/**
	 * The spec is looked up first, so an id without a registered spec throws
	 * IllegalArgumentException instead of returning a partial map. Every value is formatted as a
	 * percent except duration, which is formatted as a plain number.
	 */
	fun collapse(id: String, tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> {
		val spec = GravityCollapseWeaponSpecs.forWeaponId(id)
			?: throw IllegalArgumentException("Unregistered collapse weapon: $id")
		return linkedMapOf(
			"damageRatio"        to DescriptionNumbers.percent(tuning.valueFor(spec.aoeDamageRatio, isPlayer)),
			"hullRatio"          to DescriptionNumbers.percent(tuning.valueFor(spec.hullDamageRatio, isPlayer)),
			"mobilityReduction"  to DescriptionNumbers.percent(tuning.valueFor(spec.mobilityReduction, isPlayer)),
			"duration"           to DescriptionNumbers.number(tuning.valueFor(spec.mobilityDuration, isPlayer)),
			"phasedDamage"       to DescriptionNumbers.percent(tuning.valueFor(spec.phasedDamageRatio, isPlayer)),
		)
	}

	/**
	 * Unlike collapse, these builders read fixed difficulty constants rather than a per-id spec,
	 * so there is no lookup that can fail.
	 */
	fun vortex(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> = linkedMapOf(
		"collapseMult" to DescriptionNumbers.percent(tuning.valueFor(AnnihilationVortexDifficulty.AOE_MULT, isPlayer)),
	)

	fun stellar(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> = linkedMapOf(
		"weaponEmp"       to DescriptionNumbers.percent(tuning.valueFor(StellarMrmDifficulty.WEAPON_EMP, isPlayer)),
		"explosionDamage" to DescriptionNumbers.percent(tuning.valueFor(StellarMrmDifficulty.EXPLOSION_MULT, isPlayer)),
	)

	fun ice(tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> = linkedMapOf(
		"amplification" to DescriptionNumbers.percent(tuning.valueFor(IceShardMirvDifficulty.AMP, isPlayer)),
	)
}
