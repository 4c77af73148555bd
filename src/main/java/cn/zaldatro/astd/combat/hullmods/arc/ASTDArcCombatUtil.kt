package cn.zaldatro.astd.combat.hullmods.arc

import com.fs.starfarer.api.combat.ShipAPI

/** Combat helpers shared by the arc ships' systems. */
object ASTDArcCombatUtil {
    /** The system's base range through the ship's system-range bonus: 1200 with +20% gives 1440. */
    fun effectiveSystemRange(ship: ShipAPI, baseRange: Float): Float =
        ship.mutableStats.systemRangeBonus.computeEffective(baseRange)
}
