/*
 * Linear falloff of a blast's damage with the target's distance from the blast centre, measured from the
 * target's collision edge: full damage up to coreRadius, then a straight line down to minFraction of it at the
 * blast radius, and nothing beyond the radius. With (0, 0), as its callers build it, the damage falls from full
 * at the centre to 0 at the radius: 400 at distance 175 of 350 gives 200.
 */
package cn.zaldatro.astd.impl.combat

class LinearExplosionFalloffImpl(
    private val coreRadius: Float,
    private val minFraction: Float,
) {
    fun damageFor(damage: Float, distance: Float, radius: Float): Float {
        if (distance > radius) return 0f
        if (distance <= coreRadius || radius <= coreRadius) return damage
        val t = (distance - coreRadius) / (radius - coreRadius)
        return damage * (1f - t * (1f - minFraction))
    }
}
