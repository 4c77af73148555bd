/*
 * Handles a Cuifeng torpedo impact by playing the hit sound at the impact point and then handing
 * the hit to the shared strike implementation.
 */
package cn.zaldatro.astd.combat.effect.arc.cuifeng

import cn.zaldatro.astd.api.combat.CuifengTorpedoStrike

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import com.fs.starfarer.api.combat.OnHitEffectPlugin
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI

import org.lwjgl.util.vector.Vector2f

class CuifengTorpedoOnHitEffect : OnHitEffectPlugin {
    private val strike: CuifengTorpedoStrike = CuifengTorpedoStrikeImpl

    override fun onHit(
        projectile: DamagingProjectileAPI,
        target: CombatEntityAPI,
        point: Vector2f?,
        shieldHit: Boolean,
        damageResult: ApplyDamageResultAPI,
        engine: CombatEngineAPI
    ) {
        // While paused, neither the sound nor the strike runs.
        if (engine.isPaused) return

        // Falls back to the projectile's location when no contact point is given. If both are
        // null, the hit is dropped.
        val hitPoint = point ?: projectile.location ?: return
        Global.getSoundPlayer().playSound("astd_cuifeng_torpedo_hit", 1f, 1f, hitPoint, target.velocity)
        strike.strike(engine, projectile, target, hitPoint, shieldHit)
    }
}
