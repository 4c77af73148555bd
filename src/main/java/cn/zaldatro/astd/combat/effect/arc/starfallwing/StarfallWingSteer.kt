/*
 * Immutable pair of a deflection value and a side value.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

public data class StarfallWingSteer(val deflection: Float, val side: Float)
