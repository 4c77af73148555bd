/*
 * Each frame, unless combat is paused, passes the frame time to DistortionPool.advance, so pulses
 * freeze while paused and resume afterwards.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.input.InputEventAPI

internal class DistortionPoolDriver(
    private val combatEngine: CombatEngineAPI,
    private val pool: DistortionPool,
) : BaseEveryFrameCombatPlugin() {
    override fun advance(amount: Float, events: MutableList<InputEventAPI>?) {
        if (combatEngine.isPaused) return
        pool.advance(amount)
    }
}
