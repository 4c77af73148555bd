/*
 * Draws the Seven Stars visuals from engine particles only: a dissipate burst, a dotted teleport
 * trail with a flash at each end, and a landing windup. The windup's particles last FLASH_DELAY,
 * so they end as the flash settles.
 */
package cn.zaldatro.astd.combat.effect.arc.sevenstars

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.ShipAPI
import org.lwjgl.util.vector.Vector2f
import java.awt.Color

/** “七星”的视觉：消散、传送轨迹与落点裂隙前摇。只有粒子，不影响战局。 */
object SevenStarsVfx {
    private val CORE = Color(235, 240, 255, 255)
    private val FRINGE = Color(120, 150, 255, 200)
    private val RIFT = Color(90, 60, 200, 255)
    /**
     * Spacing in su between trail dots.
     */
    private const val TRAIL_STEP = 60f

    /** 弹体原地消散。 */
    fun dissipate(engine: CombatEngineAPI, at: Vector2f) {
        engine.addSmoothParticle(Vector2f(at), Vector2f(), 70f, 1f, 0.35f, FRINGE)
        engine.addHitParticle(Vector2f(at), Vector2f(), 30f, 0.8f, 0.2f, CORE)
    }

    /** 从 [from] 到 [to] 的一串星点，两端各一闪；落点的闪光随目标舰船一起移动。 */
    fun teleport(engine: CombatEngineAPI, from: Vector2f, to: Vector2f, source: ShipAPI?, targetShip: ShipAPI?) {
        val delta = Vector2f.sub(to, from, null)
        // A 300 su jump gives 5 steps, with dots at 1/5 to 4/5 of the way; below 120 su no middle
        // dot is drawn.
        val steps = (delta.length() / TRAIL_STEP).toInt()
        for (i in 1 until steps) {
            val f = i.toFloat() / steps
            engine.addHitParticle(Vector2f(from.x + delta.x * f, from.y + delta.y * f), Vector2f(), 18f, 0.7f, 0.25f, FRINGE)
        }
        engine.addHitParticle(Vector2f(from), Vector2f(source?.velocity ?: Vector2f()), 45f, 1f, 0.2f, CORE)
        // The landing flash takes the target ship's velocity, so it moves with the ship; with no
        // ship it stays still.
        engine.addHitParticle(Vector2f(to), Vector2f(targetShip?.velocity ?: Vector2f()), 60f, 1f, 0.25f, CORE)
    }

    /** 落点裂隙前摇，[scale] 放大整个效果。 */
    fun riftWindup(engine: CombatEngineAPI, at: Vector2f, scale: Float) {
        engine.addNegativeParticle(Vector2f(at), Vector2f(), 90f * scale, 0.6f, SevenStarsChainScript.FLASH_DELAY, RIFT)
        engine.addSmoothParticle(Vector2f(at), Vector2f(), 50f * scale, 0.8f, SevenStarsChainScript.FLASH_DELAY, FRINGE)
    }
}
