/*
 * Carries the source ship's mutable stats; StarfallWingEmp passes it to applyDamage as the damage
 * source.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import com.fs.starfarer.api.combat.MutableShipStatsAPI

class StarfallWingDamage(
    val sourceStats: MutableShipStatsAPI,
)
