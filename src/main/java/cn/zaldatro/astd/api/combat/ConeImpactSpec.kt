package cn.zaldatro.astd.api.combat

import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShipAPI
import org.lwjgl.util.vector.Vector2f

/**
 * A cone impact: from [origin] along the unit [direction], [halfAngleDeg] to each side, out to [range];
 * [damage] of [damageType] (plus [empDamage]) to what the hit flags and [filter] let through.
 */
data class ConeImpactSpec(
    val origin: Vector2f,
    val direction: Vector2f,
    val halfAngleDeg: Float,
    val range: Float,
    val damage: Float,
    val damageType: DamageType,
    val sourceShip: ShipAPI,
    val owner: Int,
    val filter: Filter,
    val hitShips: Boolean,
    val hitMissiles: Boolean,
    val hitAsteroids: Boolean,
    val hitFighters: Boolean = false,
    val empDamage: Float = 0f,
    /** The weapon name credited for the damage (Detailed Combat Results); none when null. */
    val weaponName: String? = null,
) {
    /** Decides per entity whether the impact may damage it. */
    fun interface Filter {
        fun accept(entity: CombatEntityAPI): Boolean
    }
}
