/*
 * Holds one lent distortion entity, the sizes its pulse eases between, and the seconds since it
 * was lent.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import org.boxutil.units.standard.entity.DistortionEntity

internal class DistortionLease(
    val entity: DistortionEntity,
    val sizeFull: Float,
    val sizeOut: Float,
) {
    var age: Float = 0f
}
