/*
 * Picks the next chain target. It takes the nearest living, unphased, non-hulk enemy ship whose
 * collision edge is in range. With no such ship, it takes the nearest in-range enemy missile whose
 * hitpoints do not exceed the given damage. Excluded entities are skipped, and null means nothing
 * qualifies.
 */
package cn.zaldatro.astd.combat.effect.arc.sevenstars

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEntityAPI
import org.lwjgl.util.vector.Vector2f

/**
 * 选下一跳的目标：跳跃距离内（量到目标碰撞圆的边缘）最近的敌方舰船；
 * 没有舰船时，取这一击能击毁的最近敌方导弹。
 */
object SevenStarsTargetSelector {
    fun select(
        engine: CombatEngineAPI,
        from: Vector2f,
        range: Float,
        owner: Int,
        damage: Float,
        exclude: Collection<CombatEntityAPI> = emptySet(),
    ): CombatEntityAPI? {
        val ship = engine.ships
            .filter { it !in exclude && it.owner != owner && it.isAlive && !it.isHulk && !it.isPhased && inReach(from, it, range) }
            .minByOrNull { distance(from, it) }
        if (ship != null) return ship
        return engine.missiles
            .filter { it !in exclude && it.owner != owner && it.hitpoints <= damage && inReach(from, it, range) }
            .minByOrNull { distance(from, it) }
    }

    /**
     * A ship 1100 away with a radius of 150 is in reach at range 1000, since 950 ≤ 1000; the
     * ordering still uses the distance between centers.
     */
    private fun inReach(from: Vector2f, target: CombatEntityAPI, range: Float): Boolean =
        distance(from, target) - target.collisionRadius <= range

    private fun distance(from: Vector2f, target: CombatEntityAPI): Float =
        Vector2f.sub(target.location, from, null).length()
}
