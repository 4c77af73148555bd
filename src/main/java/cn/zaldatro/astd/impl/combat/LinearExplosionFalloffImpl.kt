package cn.zaldatro.astd.impl.combat

/**
 * Linear blast falloff: full damage out to [innerRadius] from the target's edge, then falling in a
 * straight line to [minFraction] of it at the blast radius, and none beyond.
 */
class LinearExplosionFalloffImpl(
    private val innerRadius: Float,
    private val minFraction: Float,
) {
    /** With (0, 0), 300 damage at 50 of a 150 radius gives 200. */
    fun damageFor(damage: Float, distance: Float, radius: Float): Float {
        if (distance >= radius) return 0f
        if (distance <= innerRadius) return damage
        val t = (distance - innerRadius) / (radius - innerRadius)
        return damage * (1f - t * (1f - minFraction))
    }
}
