/*
 * Handles dealt damage in two cases: damage carrying a StarfallWingDamage gets that object's
 * stored source stats, and projectile hits update the liveTargetHit flag of a tracked shot.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamageAPI
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier
import org.lwjgl.util.vector.Vector2f

/**
 * Restores source stats for starfall wing damage and records whether a tracked shot hit a live enemy ship.
 */
internal class StarfallWingHitListener : DamageDealtModifier {
    override fun modifyDamageDealt(param: Any?, target: CombatEntityAPI, damage: DamageAPI, point: Vector2f?, shieldHit: Boolean): String? {
        when (param) {
            is StarfallWingDamage -> damage.setStats(param.sourceStats)
            is DamagingProjectileAPI -> {
                // Projectiles without shot state in their custom data are left untouched.
                val shot = param.customData[StarfallWingTuning.SHOT_STATE_KEY] as? StarfallWingShot ?: return null
                // The flag is overwritten on every hit, so it reflects only the latest hit.
                shot.liveTargetHit = target is ShipAPI && target.owner != param.owner && target.owner != 100 &&
                    target.isAlive && !target.isHulk
            }
        }
        return null
    }
}
