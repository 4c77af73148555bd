/*
 * Runs a ship system's speed burst in two variants. The system script calls apply every frame with
 * the current state. On the first ACTIVE frame, apply builds an Activation that multiplies ship
 * stats, pushes the ship along its heading, stores itself in the ship's custom data under a
 * per-variant key and registers as a combat plugin. Later ACTIVE frames reuse that stored
 * Activation to drive jitter, weapon cooldowns and afterimages. Any other state, or a dead ship,
 * reaches finish through unapply, and the plugin's advance also finishes once the ship dies or
 * leaves play.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.combat.effect.joint.BurstFlowTuning
import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl
import cn.zaldatro.astd.renderer.effect.system.ASTDAfterimageEffect
import cn.zaldatro.astd.renderer.effect.system.StarfallShardWake
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.MutableShipStatsAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.input.InputEventAPI
import com.fs.starfarer.api.plugins.ShipSystemStatsScript
import java.awt.Color
import org.lazywizard.lazylib.MathUtils
import org.lwjgl.util.vector.Vector2f

/**
 * 统一处理 ORIGINAL 与 STARFALL 两种 burst flow 的加速与表现。
 */
internal enum class BurstFlow {
    ORIGINAL,
    STARFALL;

    /**
     * The key includes the enum name, so an ORIGINAL and a STARFALL activation on the same ship
     * are stored separately.
     */
    private val activationKey = "astd_burst_flow_activation_$name"

    /** ACTIVE 时创建或推进 activation；其余状态清理，并在 IN/OUT 时显示抖动。 */
    fun apply(stats: MutableShipStatsAPI, id: String, state: ShipSystemStatsScript.State) {
        val ship = stats.entity as? ShipAPI ?: return
        val engine = Global.getCombatEngine() ?: return

        // Every non-ACTIVE state tears the activation down; IN and OUT then show jitter at 0.5 and
        // 0.45 intensity.
        if (state != ShipSystemStatsScript.State.ACTIVE || !ship.isAlive) {
            unapply(stats)
            if (!engine.isPaused && ship.isAlive &&
                (state == ShipSystemStatsScript.State.IN || state == ShipSystemStatsScript.State.OUT)
            ) {
                jitter(ship, id, if (state == ShipSystemStatsScript.State.IN) 0.5f else 0.45f)
            }
            return
        }
        // A paused ACTIVE frame neither creates nor advances an activation, so no frame timers
        // move.
        if (engine.isPaused) return

        // The tuning values are resolved only when no activation is stored yet, with owner 0
        // passed as the flag.
        val activation = ship.customData[activationKey] as? Activation ?: run {
            val values = when (this) {
                ORIGINAL -> BurstFlowTuning.resolve(DifficultyTuningImpl, ship.owner == 0)
                STARFALL -> BurstFlowTuning.starfall(DifficultyTuningImpl, ship.owner == 0)
            }
            Activation(
                mode = this,
                engine = engine,
                ship = ship,
                id = id,
                values = values,
            ).also {
                // The activation is stored before the plugin is added, because advance does
                // nothing unless the stored value is this exact instance.
                ship.setCustomData(activationKey, it)
                engine.addPlugin(it)
                it.begin()
            }
        }
        activation.applyFrame()
    }

    /** 清理当前 activation 施加的所有临时倍率。 */
    fun unapply(stats: MutableShipStatsAPI) {
        val ship = stats.entity as? ShipAPI ?: return
        (ship.customData[activationKey] as? Activation)?.finish()
    }

    /** 单次 activation 的生命周期状态，应用、每帧表现和 cleanup 只在这里集中维护。 */
    private class Activation(
        private val mode: BurstFlow,
        private val engine: CombatEngineAPI,
        private val ship: ShipAPI,
        private val id: String,
        private val values: BurstFlowTuning.Values,
    ) : BaseEveryFrameCombatPlugin() {
        private val stats = ship.mutableStats
        /**
         * Includes the ship id and system id, so each ship's engine time modifier is kept separate
         * from the others.
         */
        private val playerTimeId = "astd_burst_flow_player_${ship.id}_$id"
        /**
         * Captured at construction so that finish can restore the ship's earlier jitter-shield
         * setting.
         */
        private val previousJitterShields = ship.isJitterShields
        private val weapons = if (mode == STARFALL) StarfallWeaponCooldowns(ship) else null
        /**
         * STARFALL starts full, so it spawns a wake on its first frame; ORIGINAL waits one
         * interval first.
         */
        private var wakeTimer = if (mode == STARFALL) WAKE_INTERVAL else 0f

        fun begin() {
            stats.timeMult.modifyMult(id, values.timeMult)
            stats.acceleration.modifyMult(id, values.speedManeuverMult)
            stats.deceleration.modifyMult(id, values.speedManeuverMult)
            stats.fluxDissipation.modifyMult(id, values.fluxDissipationMult)
            stats.ballisticAmmoRegenMult.modifyMult(id, values.ammoRegenMult)
            stats.energyAmmoRegenMult.modifyMult(id, values.ammoRegenMult)
            if (mode == ORIGINAL) {
                // A zero multiplier on turn rate and turn acceleration stops ORIGINAL from turning
                // while it is active.
                stats.maxTurnRate.modifyMult(id, 0f)
                stats.turnAcceleration.modifyMult(id, 0f)
                stats.missileAmmoRegenMult.modifyMult(id, values.ammoRegenMult)
            }

            // 激活瞬间沿运动方向施加初始惯性。
            val impulse = direction()
            // For example, a max speed of 200 with momentumMult 0.5 adds 100 to the velocity along
            // the unit direction.
            impulse.scale(stats.maxSpeed.modifiedValue * values.momentumMult)
            Vector2f.add(ship.velocity, impulse, ship.velocity)
            ship.isJitterShields = false
            updatePlayerTime()
        }

        fun applyFrame() {
            // Frame time is scaled by the ship's time multiplier; for example, 0.016 s at 3x gives
            // 0.048 s. STARFALL's wake timer uses this scaled dt, while ORIGINAL uses raw engine
            // time.
            val dt = engine.elapsedInLastFrame * stats.timeMult.modifiedValue
            weapons?.apply(dt)
            jitter(ship, id, 1f)
            wakeTimer += if (mode == STARFALL) dt else engine.elapsedInLastFrame
            if (wakeTimer < WAKE_INTERVAL) return
            // The modulo keeps the leftover time, so 0.25 becomes 0.05, and at most one afterimage
            // spawns per frame.
            wakeTimer %= WAKE_INTERVAL

            ASTDAfterimageEffect.spawnShip(
                engine, ship, Vector2f(ship.location), AFTERIMAGE_COLOR,
                0.95f, 0.8f, 0.05f,
            )
            if (mode == STARFALL) StarfallShardWake.emit(engine, ship, direction())
        }

        override fun advance(amount: Float, events: MutableList<InputEventAPI>?) {
            // 只在自己仍是该 mode 的当前 activation 时处理，过期的 plugin 不做任何事。
            if (ship.customData[mode.activationKey] !== this) return
            if (!ship.isAlive || !engine.isEntityInPlay(ship)) {
                finish()
                return
            }
            updatePlayerTime()
        }

        fun finish() {
            stats.timeMult.unmodifyMult(id)
            stats.acceleration.unmodifyMult(id)
            stats.deceleration.unmodifyMult(id)
            stats.fluxDissipation.unmodifyMult(id)
            stats.ballisticAmmoRegenMult.unmodifyMult(id)
            stats.energyAmmoRegenMult.unmodifyMult(id)
            if (mode == ORIGINAL) {
                stats.maxTurnRate.unmodifyMult(id)
                stats.turnAcceleration.unmodifyMult(id)
                stats.missileAmmoRegenMult.unmodifyMult(id)
            }
            weapons?.restore()
            // Removing the custom data means the next ACTIVE frame builds a fresh activation.
            engine.timeMult.unmodifyMult(playerTimeId)
            ship.isJitterShields = previousJitterShields
            ship.removeCustomData(mode.activationKey)
            engine.removePlugin(this)
        }

        private fun direction(): Vector2f {
            val velocity = Vector2f(ship.velocity)
            // Falls back to the facing direction when the ship is stationary, or for ORIGINAL when
            // its speed is below 5.
            if (velocity.lengthSquared() <= 0f || (mode == ORIGINAL && velocity.lengthSquared() < 5f * 5f)) {
                return MathUtils.getPointOnCircumference(null, 1f, ship.facing)
            }
            return velocity.normalise() as Vector2f
        }

        private fun updatePlayerTime() {
            if (ship === engine.playerShip) {
                // Only the player ship divides engine time by the ship multiplier; for example, 2x
                // gives 0.5. The modifier is removed again if the player switches ships.
                engine.timeMult.modifyMult(playerTimeId, 1f / values.timeMult)
            } else {
                engine.timeMult.unmodifyMult(playerTimeId)
            }
        }
    }

    private companion object {
        const val WAKE_INTERVAL = 0.2f
        val AFTERIMAGE_COLOR = Color(105, 210, 255, 96)
        val JITTER_UNDER = Color(90, 165, 255, 155)
        val JITTER = Color(90, 165, 255, 55)

        fun jitter(ship: ShipAPI, id: String, level: Float) {
            ship.setJitterUnder(id, JITTER_UNDER, level, 25, 0f, 7f)
            ship.setJitter(id, JITTER, 0.6f * level, 3, 0f, 0f)
        }
    }
}
