/*
 * Bloom flares drawn through boxutil flare entities: spawn builds one additive flare entity per arm at the
 * point, registers it through BoxUtilCombatVfx and hands the ones registered to a per-flare plugin. Each
 * unpaused frame that plugin grows every arm from its start to its end size over the flare's duration; once
 * the fade-in, full and fade-out time is over it deletes the entities and removes itself.
 */
package cn.zaldatro.astd.renderer.effect.explosion

import cn.zaldatro.astd.api.render.BloomFlareVfx
import cn.zaldatro.astd.impl.render.ASTDColor
import cn.zaldatro.astd.impl.render.BloomFlareSpec
import cn.zaldatro.astd.impl.render.BoxFlareStyle
import cn.zaldatro.astd.renderer.boxutil.BoxUtilCombatVfx
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.input.InputEventAPI
import java.awt.Color
import org.boxutil.units.standard.entity.FlareEntity
import org.lwjgl.util.vector.Vector2f

object BloomFlareVfxImpl : BloomFlareVfx {
    override fun spawn(
        engine: CombatEngineAPI,
        at: Vector2f,
        duration: Float,
        arms: List<BloomFlareSpec>,
        fadeIn: Float,
        full: Float,
        fadeOut: Float,
    ): Int {
        BoxUtilCombatVfx.ensureReady(engine)
        val shown = ArrayList<Pair<FlareEntity, BloomFlareSpec>>()
        for (arm in arms) {
            val entity = FlareEntity()
            entity.setLayer(CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER)
            entity.setAdditiveBlend()
            when (arm.style) {
                BoxFlareStyle.SMOOTH_DISC -> entity.setSmoothDisc()
            }
            entity.setCoreColor(arm.core.toAwt())
            entity.setFringeColor(arm.fringe.toAwt())
            entity.setGlowPower(arm.glowPower)
            entity.setNoisePower(arm.noisePower)
            entity.setSize(arm.sizeStart, arm.heightStart)
            entity.setStateVanilla(Vector2f(at), arm.facingDeg)
            entity.setGlobalTimer(fadeIn, full, fadeOut)
            if (BoxUtilCombatVfx.addEntity(engine, entity) != 0) {
                entity.delete()
                continue
            }
            shown += entity to arm
        }
        if (shown.isNotEmpty()) engine.addPlugin(Grower(engine, shown, duration, fadeIn + full + fadeOut))
        return shown.size
    }

    private fun ASTDColor.toAwt(): Color = Color(red, green, blue)

    /** Grows the arms of one flare over [duration] and deletes them after [lifetime]. */
    private class Grower(
        private val engine: CombatEngineAPI,
        private val arms: List<Pair<FlareEntity, BloomFlareSpec>>,
        private val duration: Float,
        private val lifetime: Float,
    ) : BaseEveryFrameCombatPlugin() {
        private var elapsed = 0f

        override fun advance(amount: Float, events: MutableList<InputEventAPI>?) {
            if (engine.isPaused) return
            elapsed += amount
            if (elapsed >= lifetime) {
                arms.forEach { it.first.delete() }
                engine.removePlugin(this)
                return
            }
            val t = if (duration <= 0f) 1f else (elapsed / duration).coerceIn(0f, 1f)
            for ((entity, arm) in arms) {
                entity.setSize(arm.sizeStart + (arm.sizeEnd - arm.sizeStart) * t,
                    arm.heightStart + (arm.heightEnd - arm.heightStart) * t)
            }
        }
    }
}
