package cn.zaldatro.astd.renderer.projectile.driver

import cn.zaldatro.astd.api.AstdLog
import cn.zaldatro.astd.api.render.ProjectileHost
import cn.zaldatro.astd.impl.render.FlareEntityPool
import cn.zaldatro.astd.impl.render.ProjectileVisualScale
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import com.fs.starfarer.api.input.InputEventAPI
import java.awt.Color
import org.boxutil.units.standard.entity.FlareEntity

/**
 * Draws projectile visuals: each tracked projectile gets a pooled flare that is kept on it every
 * frame, sized by its visual scale and stretched by how much faster than its base speed it flies,
 * and handed back to the pool once the projectile is gone. One instance per combat engine, kept in
 * the engine's custom data; it unregisters itself when nothing is left to draw.
 */
class ProjectileVfxDriverPlugin private constructor(
    private val engine: CombatEngineAPI,
) : BaseEveryFrameCombatPlugin() {

    /** A visual's flare colours and its length and width at scale 1 and base speed. */
    private class Look(val core: Color, val fringe: Color, val length: Float, val width: Float)

    private class Tracked(
        override val projectile: DamagingProjectileAPI,
        val look: Look,
        val flare: FlareEntity,
    ) : ProjectileHost

    private val tracked = mutableListOf<Tracked>()

    override fun advance(amount: Float, events: MutableList<InputEventAPI>?) {
        if (engine.isPaused) return
        val iterator = tracked.iterator()
        while (iterator.hasNext()) {
            val visual = iterator.next()
            val projectile = visual.projectile
            if (projectile.isExpired || !engine.isEntityInPlay(projectile) || visual.flare.hasDelete()) {
                FlareEntityPool.release(engine, LAYER, visual.flare)
                iterator.remove()
            } else {
                place(visual)
            }
        }
        if (tracked.isEmpty()) {
            engine.customData.remove(KEY)
            engine.removePlugin(this)
        }
    }

    companion object {
        private const val KEY = "astd_projectile_vfx_driver"

        private val LAYER = CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER

        private val LOOKS = mapOf(
            "astd_starfall_wing_blue" to Look(Color(225, 242, 255), Color(90, 175, 255), 40f, 14f),
            "astd_starfall_wing_red" to Look(Color(255, 225, 220), Color(255, 80, 75), 40f, 14f),
            "astd_starfall_wing_gold" to Look(Color(255, 245, 215), Color(255, 205, 70), 40f, 14f),
            "astd_starfall_wing_purple" to Look(Color(240, 225, 255), Color(195, 100, 255), 40f, 14f),
        )

        /**
         * Starts drawing [vfxId] on the projectile. Without a flare from the pool the projectile
         * simply flies without it.
         */
        fun track(engine: CombatEngineAPI, projectile: DamagingProjectileAPI, vfxId: String) {
            val look = LOOKS[vfxId] ?: run {
                AstdLog.logger.warn("未知的弹体特效 $vfxId：projectile=${projectile.projectileSpecId}")
                return
            }
            val flare = FlareEntityPool.checkout(engine, LAYER) ?: return
            flare.setCoreColor(look.core)
            flare.setFringeColor(look.fringe)
            val visual = Tracked(projectile, look, flare)
            place(visual)
            of(engine).tracked += visual
        }

        private fun of(engine: CombatEngineAPI): ProjectileVfxDriverPlugin =
            engine.customData[KEY] as? ProjectileVfxDriverPlugin ?: ProjectileVfxDriverPlugin(engine).also {
                engine.customData[KEY] = it
                engine.addPlugin(it)
            }

        /** A projectile at twice its base speed and scale 1.5 gets a flare 120 long and 21 wide. */
        private fun place(visual: Tracked) {
            val projectile = visual.projectile
            val scale = ProjectileVisualScale.read(visual) ?: 1f
            val baseSpeed = ProjectileVisualScale.baseSpeed(projectile)
            val stretch = if (baseSpeed > 0f) (projectile.velocity.length() / baseSpeed).coerceAtLeast(1f) else 1f
            visual.flare.setStateVanilla(projectile.location, projectile.facing)
            visual.flare.setSize(visual.look.length * scale * stretch, visual.look.width * scale)
            visual.flare.setGlobalAlpha(1f)
        }
    }
}
