/*
 * Drives the charge system's visuals: an afterimage trail along each frame's movement, a
 * cone-shaped impact effect, overloaded engine flames and jitter. TrailSampler keeps its distance
 * and time counters across calls, so one instance must be reused per ship for the spacing and
 * interval to hold from frame to frame. driveEngines and releaseEngines both go through
 * ASTDVectorThrustEngineManager.setSystemFullFlame, with true and false, and the ramp it returns
 * scales the flame and the color shift.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.api.AstdLog
import cn.zaldatro.astd.impl.render.ASTDColor
import cn.zaldatro.astd.renderer.effect.system.ASTDAfterimageEffect
import cn.zaldatro.astd.renderer.effect.system.ASTDVectorThrustEngineManager
import cn.zaldatro.astd.renderer.effect.system.GressionFlowWrapVfx
import cn.zaldatro.astd.renderer.effect.system.GressionImpactVfx

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ShipEngineControllerAPI

import java.awt.Color

import kotlin.math.max

import org.apache.log4j.Logger
import org.lazywizard.lazylib.MathUtils
import org.lwjgl.util.vector.Vector2f

object GressionChargeVfx {

    private val log: Logger = AstdLog.logger

    private val FRINGE: ASTDColor = ASTDColor(0xFF8CCDFF)

    private val TRAIL_COLOR = FRINGE.toAwt(255)

    private val ENGINE_FLAME: Color = Color(255, 75, 75, 255)
    private val ENGINE_CONTRAIL = Color(255, 100, 100, 100)
    private val JITTER_UNDER = FRINGE.toAwt(155)
    private val JITTER = FRINGE.toAwt(55)
    private const val TRAIL_SPACING = 50f
    private const val TRAIL_INTERVAL = 0.1f
    private const val TRAIL_ALPHA = 0.7f
    private const val TRAIL_DURATION = 1.1f
    private const val TRAIL_GROWTH = 0.5f
    private const val FLAME_EXTEND: Float = 1.0f
    private const val ENGINE_SHIFT_LEVEL = 1.0f
    private const val ENGINE_MAX_BLEND: Float = 1.0f

    private const val JITTER_UNDER_COPIES = 25
    private const val JITTER_UNDER_RANGE = 7f
    private const val JITTER_COPIES = 3
    private const val JITTER_LEVEL = 0.6f

    /**
     * One shared key object means every extendFlame and fadeToOtherColor call addresses the same
     * entry on each controller.
     */
    private val ENGINE_COLOR_KEY = Any()

    class TrailSampler(
        private val spacing: Float = TRAIL_SPACING,
        private val interval: Float = TRAIL_INTERVAL,
    ) {
        private var distanceSinceEmission = 0.0
        private var timeSinceEmission = 0.0

        init {
            require(spacing.isFinite() && spacing > 0f) {
                "Afterimage spacing must be positive and finite: $spacing"
            }
            require(interval.isFinite() && interval > 0f) {
                "Afterimage interval must be positive and finite: $interval"
            }
        }

        // Emits at fractions of this frame's movement whenever both the spacing and the interval have elapsed.
        fun advance(distance: Float, amount: Float, emit: (Float) -> Unit) {
            // A zero or negative frame time neither emits nor advances the counters.
            if (amount <= 0f) return
            var cursor = 0.0
            while (cursor < 1.0) {
                val distanceFraction =
                    if (distance > 0f) {
                        // This is the fraction of this frame's movement still needed to cover the
                        // spacing, and it is zero once the spacing is already covered.
                        max(0.0, spacing - distanceSinceEmission) / distance
                    } else {
                        // With no movement the distance condition can never be met, so nothing is
                        // emitted and only the counters grow.
                        Double.POSITIVE_INFINITY
                    }
                val timeFraction = max(0.0, interval - timeSinceEmission) / amount
                // Taking the larger fraction is what makes both conditions required. With spacing
                // 50, interval 0.1 and fresh counters, a frame of 120 units in 0.05 s gives
                // fractions 0.42 and 2, so nothing is emitted and 120 and 0.05 carry over. An
                // identical next frame then gives 0 and 1, so one copy is emitted at fraction 1
                // and the counters reset.
                val step = max(distanceFraction, timeFraction)

                val remaining = 1.0 - cursor
                // The unused part of the frame is added to the counters so the next call resumes
                // where this one stopped.
                if (step > remaining) {
                    distanceSinceEmission += distance * remaining
                    timeSinceEmission += amount * remaining
                    return
                }

                cursor += step
                emit(cursor.toFloat())
                distanceSinceEmission = 0.0
                timeSinceEmission = 0.0
            }
        }
    }

    fun updateWrap(engine: CombatEngineAPI, ship: ShipAPI) {
        GressionFlowWrapVfx.ensure(engine, ship)
    }

    fun trail(engine: CombatEngineAPI, ship: ShipAPI, from: Vector2f, to: Vector2f, sampler: TrailSampler) {
        // Emitted fractions lie in 0..1 of the segment, so a copy at fraction 1 sits exactly on
        // the to point.
        sampler.advance(MathUtils.getDistance(from, to), engine.elapsedInLastFrame) { t ->
            val point = Vector2f(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t)
            ASTDAfterimageEffect.spawnShip(engine, ship, point, TRAIL_COLOR, TRAIL_ALPHA, TRAIL_DURATION, TRAIL_GROWTH)
        }
    }

    fun spawnImpact(engine: CombatEngineAPI, origin: Vector2f, direction: Vector2f, range: Float, halfAngleDeg: Float) {
        // This is the heading in degrees from the x-axis, so a direction of (0,1) gives 90.
        val facingDeg = Math.toDegrees(Math.atan2(direction.y.toDouble(), direction.x.toDouble())).toFloat()
        GressionImpactVfx.spawn(engine, origin, facingDeg, range, halfAngleDeg)
    }

    fun driveEngines(engine: CombatEngineAPI, ship: ShipAPI) {
        val controller: ShipEngineControllerAPI? = ship.engineController
        // Without a controller, the full-flame state is left unchanged.
        if (controller == null) {
            log.warn(
                "[ASTD] \u8d2f\u8679\u7a81\u8fdb\u5f15\u64ce\u8fc7\u8f7d\u7f3a\u5e2d\uff08engineController \u4e3a\u7a7a\uff0cship=" +
                    ship.id + "\uff09"
            )
            return
        }
        val ramp = ASTDVectorThrustEngineManager.setSystemFullFlame(engine, ship, true)
        controller.extendFlame(ENGINE_COLOR_KEY, FLAME_EXTEND * ramp, FLAME_EXTEND * ramp, FLAME_EXTEND * ramp)
        controller.fadeToOtherColor(ENGINE_COLOR_KEY, ENGINE_FLAME, ENGINE_CONTRAIL, ENGINE_SHIFT_LEVEL * ramp, ENGINE_MAX_BLEND)
    }

    fun releaseEngines(engine: CombatEngineAPI, ship: ShipAPI) {
        ASTDVectorThrustEngineManager.setSystemFullFlame(engine, ship, false)
    }

    fun jitter(ship: ShipAPI, id: String, level: Float) {
        // A level of 0.5 gives an underlay at strength 0.5 and an overlay at 0.3. A level of zero
        // or less returns without setting any jitter.
        val strength = level.coerceIn(0f, 1f)
        if (strength <= 0f) return
        ship.setJitterShields(false)
        ship.setJitterUnder(id, JITTER_UNDER, strength, JITTER_UNDER_COPIES, 0f, JITTER_UNDER_RANGE)
        ship.setJitter(id, JITTER, JITTER_LEVEL * strength, JITTER_COPIES, 0f, 0f)
    }
}

/*
 * Converts an ASTDColor to an AWT Color: each channel is scaled by 255, truncated, and clamped to
 * 0..255 along with the alpha.
 */
internal fun ASTDColor.toAwt(alpha: Int): Color =
    Color(
        (red * 255f).toInt().coerceIn(0, 255),
        (green * 255f).toInt().coerceIn(0, 255),
        (blue * 255f).toInt().coerceIn(0, 255),
        alpha.coerceIn(0, 255),
    )
