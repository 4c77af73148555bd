/*
 * Supplies the position, velocity and radius that steer reads to predict each obstacle's closest
 * approach.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import org.lwjgl.util.vector.Vector2f

/** 可被星梭规避的刚体。舰船通过 [StarfallWingShipBody] 适配接入，规避算法不直接依赖 ShipAPI。 */
internal interface StarfallWingBody {
    val location: Vector2f

    val velocity: Vector2f

    val radius: Float
}
