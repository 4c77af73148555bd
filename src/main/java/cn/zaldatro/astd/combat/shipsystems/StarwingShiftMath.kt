/*
 * Pure helpers for the shift system: an easing curve, the distance left after a move, and a
 * mass-scaled push.
 */
package cn.zaldatro.astd.combat.shipsystems

import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

object StarwingShiftMath {
    fun easeInOutExpo(progress: Float): Float = when {
        progress <= 0f -> 0f
        progress >= 1f -> 1f
        // At 0.25 this gives 2^-5 / 2, about 0.016.
        progress < 0.5f -> 2f.pow(20f * progress - 10f) / 2f
        else -> (2f - 2f.pow(-20f * progress + 10f)) / 2f
    }

    /**
     * Law of cosines, with approach as the cosine between the move and the direction to the
     * target; the clamp keeps rounding from taking a square root of a negative.
     */
    fun distanceAfterShift(distance: Float, shift: Float, approach: Float): Float = sqrt(
        (distance * distance + shift * shift - 2f * distance * shift * approach).coerceAtLeast(0f),
    )

    fun radialImpulse(
        sourceMass: Float,
        targetMass: Float,
        outwardSpeed: Float,
        falloff: Float,
    ): Float {
        val massScale = sqrt(sourceMass / targetMass.coerceAtLeast(1f))
        val magnitude = (200f * massScale)
            .coerceIn(50f, 450f) * falloff
        if (magnitude <= 0f) return 0f

        // Only a negative outward speed raises the result: 400 mass on 100 with falloff 0.5 gives
        // 200, or 250 at speed -50.
        return max(magnitude, magnitude - outwardSpeed)
    }
}
