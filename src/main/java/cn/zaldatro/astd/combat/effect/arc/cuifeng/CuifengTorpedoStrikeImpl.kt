/*
 * Adds the Cuifeng torpedo's extra effect, and only for shield hits on ships: the target gains
 * hard flux equal to a difficulty-scaled fraction of its flux capacity. Other hits are left to the
 * round's own damage.
 */
package cn.zaldatro.astd.combat.effect.arc.cuifeng

import cn.zaldatro.astd.api.combat.CuifengTorpedoStrike
import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import com.fs.starfarer.api.combat.ShipAPI
import org.lwjgl.util.vector.Vector2f

/**
 * 翠风鱼雷的打击：命中护盾时，使目标增加其幅能容量 [CuifengTorpedoDifficulty.HARD_FLUX_Y] 的硬幅能。
 * 命中船体时弹体自身的伤害已由引擎结算，这里不再追加。
 */
object CuifengTorpedoStrikeImpl : CuifengTorpedoStrike {
    override fun strike(engine: CombatEngineAPI, projectile: DamagingProjectileAPI, target: CombatEntityAPI, point: Vector2f, shieldHit: Boolean) {
        if (!shieldHit || target !is ShipAPI) return
        // The firing side picks the difficulty values, as the other weapons do (owner 0 is the player's).
        val playerSide = (projectile.source?.owner ?: projectile.owner) == 0
        val fraction = DifficultyTuningImpl.valueFor(CuifengTorpedoDifficulty.HARD_FLUX_Y, playerSide)
        // If the scale yields 0.08, a target with 10000 flux capacity gains 800 hard flux.
        target.fluxTracker.increaseFlux(target.maxFlux * fraction, true)
    }
}
