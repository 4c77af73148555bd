/*
 * Holds a fixed location, velocity and radius as a StarfallWingBody.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import org.lwjgl.util.vector.Vector2f

internal class StarfallWingObstacle(
    override val location: Vector2f,
    override val velocity: Vector2f,
    override val radius: Float
) : StarfallWingBody
