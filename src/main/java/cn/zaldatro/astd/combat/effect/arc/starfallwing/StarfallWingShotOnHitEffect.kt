/*
 * Resolves a starfall wing shot's impact. It reads the shot's flight state from the projectile's
 * customData, lets each shot resolve only once, then runs damage attribution, imaginary charge
 * gain and the blue EMP. Red and gold shots then add bonus hull damage or hard flux to a live,
 * unphased ship that is not on the projectile's side and whose owner is not 100. Every resolved
 * hit ends in StarfallWingExplosion.explode at the impact point. The magnitudes come from
 * StarfallWingTuning through DifficultyTuningImpl.valueFor, and red and gold also scale with the
 * shot's power.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import cn.zaldatro.astd.api.AstdLog
import cn.zaldatro.astd.combat.hullmods.arc.ImaginaryCharge
import cn.zaldatro.astd.impl.combat.DcrDamageAttribution
import cn.zaldatro.astd.impl.combat.ExplosionStrikeImpl
import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import com.fs.starfarer.api.combat.MissileAPI
import com.fs.starfarer.api.combat.OnHitEffectPlugin
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI
import java.awt.Color
import kotlin.math.min
import org.lwjgl.util.vector.Vector2f

public class StarfallWingShotOnHitEffect : OnHitEffectPlugin {

    /**
     * point may be null; the projectile's location then serves as the impact center for the EMP,
     * the bonus damage, the text and the explosion.
     */
    override fun onHit(
        projectile: DamagingProjectileAPI,
        target: CombatEntityAPI?,
        point: Vector2f?,
        shieldHit: Boolean,
        impact: ApplyDamageResultAPI,
        engine: CombatEngineAPI,
    ) {
        // The as? cast yields null both when the key is absent and when it holds some other type,
        // so either case takes the logging branch.
        val shot = projectile.customData[StarfallWingTuning.SHOT_STATE_KEY] as? StarfallWingShot
        if (shot == null) {
            // Without the flight state the hit cannot be resolved; log it and skip.
            AstdLog.logger.error("星梭命中缺少发射状态: spec=${projectile.projectileSpecId}")
            return
        }
        // Missiles never set off the shot, and claimExplosion lets each shot explode only once.
        if (target is MissileAPI || !shot.claimExplosion()) {
            // Because || short-circuits, a missile hit returns before claimExplosion runs, so that
            // hit does not use up the shot's claim.
            return
        }

        val source = projectile.source
        // Every type but blue reports the shot's own damage to DCR attribution.
        if (shot.type != StarfallWingTuning.ShuttleType.BLUE) {
            DcrDamageAttribution.clarify(
                source,
                target,
                shot.type.damageType,
                projectile.damageAmount,
                projectile.damage.computeFluxDealt(1f),
                projectile.weapon?.displayName,
            )
        }

        // A hit on a live target adds imaginary charge to the source, if it carries any.
        if (source != null && shot.liveTargetHit) {
            // peek yields null for a source without charge, and the ?. then skips the add; the
            // gain is the difficulty value picked by whether source.owner is 0.
            ImaginaryCharge.peek(source)?.add(
                DifficultyTuningImpl.valueFor(StarfallWingTuning.HIT_GAIN, source.owner == 0),
            )
        }

        val center = point ?: projectile.location

        if (shot.type == StarfallWingTuning.ShuttleType.BLUE && target is ShipAPI) {
            // Blue shots strike the hit ship with an EMP.
            StarfallWingEmp.strike(engine, projectile, shot, target, center, shieldHit)
        }

        // Damage modifier built from the source's stats, passed along with the extra damage.
        val damageParam = if (source != null) StarfallWingDamage(source.mutableStats) else null

        // If any of these conditions fails, no bonus effect applies, but the explosion below still
        // runs.
        if (source != null && target is ShipAPI && target.isAlive && !target.isHulk &&
            !target.isPhased && target.owner != projectile.owner && target.owner != 100
        ) {
            when (shot.type) {
                // RED deals extra high-explosive damage scaled by the target's max hull.
                StarfallWingTuning.ShuttleType.RED -> {
                    // For example, a target with 10000 max hull, a difficulty value of 0.02 and
                    // power 1.5 take 10000 * 0.02 * 1.5 = 300 damage.
                    val hullDamage = target.maxHitpoints *
                        DifficultyTuningImpl.valueFor(
                            StarfallWingTuning.RED_HULL_DAMAGE,
                            source.owner == 0,
                        ) * shot.power
                    // On a shield hit the damage point is resolved against the target's hull.
                    val landing = if (shieldHit) {
                        ExplosionStrikeImpl.resolveDamagePoint(target, center)
                    } else center
                    engine.applyDamage(
                        damageParam,
                        target,
                        landing,
                        hullDamage,
                        DamageType.HIGH_EXPLOSIVE,
                        0f,
                        !shieldHit,
                        false,
                        source,
                        false,
                    )
                    // The bonus is reported as its own entry with 0 flux, separate from the
                    // attribution of the shot's base damage above.
                    DcrDamageAttribution.clarify(
                        source,
                        target,
                        DamageType.HIGH_EXPLOSIVE,
                        hullDamage,
                        0f,
                        projectile.weapon?.displayName,
                    )
                }
                // GOLD adds hard flux scaled by the target's max flux, on shield hits only; if
                // increaseFlux refuses, the flux levels are raised directly, capped at max flux.
                StarfallWingTuning.ShuttleType.GOLD -> if (shieldHit) {
                    val flux = target.fluxTracker
                    // For example, 5000 max flux, a difficulty value of 0.01 and power 1.5 add
                    // 5000 * 0.01 * 1.5 = 75 hard flux.
                    val dump = flux.maxFlux * DifficultyTuningImpl.valueFor(
                        StarfallWingTuning.GOLD_HARD_FLUX,
                        source.owner == 0,
                    ) * shot.power
                    if (!flux.increaseFlux(dump, true)) {
                        flux.currFlux = min(flux.maxFlux, flux.currFlux + dump)
                        flux.hardFlux = min(flux.maxFlux, flux.hardFlux + dump)
                    }
                    // The text shows the full dump even when the fallback capped the flux at max;
                    // a copy of center is passed so the text does not hold the impact vector.
                    engine.addFloatingDamageText(Vector2f(center), dump, HARD_FLUX_TEXT_COLOR, target, source)
                }
                else -> {}
            }
        }

        // Runs for every hit that got past the claim, including blue shots, targets that failed
        // the bonus checks and a null target, and uses the projectile's base damage amount.
        StarfallWingExplosion.explode(engine, projectile, shot, center, projectile.damageAmount, target)
    }

    private companion object {
        /**
         * RGB color of the floating text for gold hard flux.
         */
        val HARD_FLUX_TEXT_COLOR: Color = Color(200, 130, 255)
    }
}
