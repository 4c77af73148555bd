/*
 * Turns a projectile's hull hit into a burst of EMP arcs on the struck ship. strike returns at
 * once in several cases: shield hits; dead, hulked or phased targets; targets whose owner matches
 * the projectile's or is 100; projectiles without a source; and zero EMP. Otherwise it rolls an
 * arc count scaled by the shot's power. For each arc it applies EMP-only damage at a random
 * working weapon or engine, reports it to DcrDamageAttribution, and plays an arc visual and sound.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import cn.zaldatro.astd.impl.combat.DcrDamageAttribution
import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import com.fs.starfarer.api.combat.ShipAPI
import java.awt.Color
import kotlin.math.roundToInt
import kotlin.random.Random
import org.lwjgl.util.vector.Vector2f

internal object StarfallWingEmp {
    private const val ARC_SOUND_ID = "tachyon_lance_emp_impact"

    fun strike(
        engine: CombatEngineAPI,
        projectile: DamagingProjectileAPI,
        shot: StarfallWingShot,
        target: ShipAPI,
        from: Vector2f,
        shieldHit: Boolean,
    ) {
        if (shieldHit || !target.isAlive || target.isHulk || target.isPhased) return
        if (target.owner == projectile.owner || target.owner == 100) return
        val source = projectile.source ?: return
        // Every arc carries the full value computeFluxDealt reports at multiplier 1, so total EMP
        // grows with the number of arcs.
        val emp = projectile.damage.computeFluxDealt(1f)
        if (emp <= 0f) return

        val playerSide = source.owner == 0
        // Tuning values are chosen by whether the source's owner is 0. Both bounds are scaled by
        // shot.power and rounded, and because nextInt excludes its upper bound, maxArcs + 1 is
        // passed. With bounds 2 and 4 at power 1.5, the count is drawn from 3 to 6.
        val minArcs = (DifficultyTuningImpl.valueFor(StarfallWingTuning.ARC_MIN, playerSide) * shot.power).roundToInt()
        val maxArcs = (DifficultyTuningImpl.valueFor(StarfallWingTuning.ARC_MAX, playerSide) * shot.power).roundToInt()
        repeat(Random.nextInt(minArcs, maxArcs + 1)) {
            // The list is rebuilt on every repetition. Only non-decorative, working weapons and
            // working engines qualify.
            val candidates = mutableListOf<Vector2f>()
            for (weapon in target.allWeapons) {
                if (!weapon.isDecorative && !weapon.isDisabled && !weapon.isPermanentlyDisabled) {
                    candidates += Vector2f(weapon.location)
                }
            }
            for (engineSlot in target.engineController.shipEngines) {
                if (!engineSlot.isDisabled && !engineSlot.isPermanentlyDisabled) {
                    candidates += Vector2f(engineSlot.location)
                }
            }
            // If nothing qualifies, the arc lands at the hit point itself.
            val to = if (candidates.isEmpty()) Vector2f(from) else candidates[Random.nextInt(candidates.size)]
            // Passing 0 as damage and emp as the EMP value makes each arc an EMP-only hit.
            engine.applyDamage(
                StarfallWingDamage(source.mutableStats),
                target,
                to,
                0f,
                projectile.damageType,
                emp,
                false,
                false,
                source,
                false,
            )
            // 向 DCR 补充本次 EMP 伤害的归因。
            DcrDamageAttribution.clarify(
                source = source,
                target = target,
                damageType = projectile.damageType,
                shipDamage = 0f,
                empDamage = emp,
                weaponName = projectile.weapon?.displayName,
            )
            // Draws an arc of thickness 18 from the hit point to the chosen point, with the BLUE
            // shuttle colour as fringe and a fixed pale core.
            engine.spawnEmpArcVisual(
                Vector2f(from),
                target,
                to,
                target,
                18f,
                StarfallWingVfx.color(StarfallWingTuning.ShuttleType.BLUE),
                Color(225, 242, 255),
            )
            // The sound plays at the arc's end point and moves with the target's velocity.
            Global.getSoundPlayer().playSound(ARC_SOUND_ID, 1f, 1f, to, target.velocity)
        }
    }
}
