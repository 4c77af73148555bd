/*
 * Builds timing adjusters for every non-decorative, non-missile weapon on a ship and drives them
 * together. Projectile weapons get a short refire target written into a cloned spec and kept in
 * step by a StarfallRefireWindow. Burst beams get a StarfallBeamCooldown. apply must run each
 * frame, and restore puts the original timings back.
 */
package cn.zaldatro.astd.combat.shipsystems

import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.WeaponAPI
import com.fs.starfarer.api.loading.BeamWeaponSpecAPI
import com.fs.starfarer.api.loading.ProjectileWeaponSpecAPI

/**
 * Owns all transient weapon-timing changes required by the ship's altered clock.
 *
 * Burst/single projectile weapons are handled through their refire delay.
 * Beam cooldown queries the ship's RoF stat.
 */
class StarfallWeaponCooldowns(ship: ShipAPI) {
    private val projectiles = ArrayList<ProjectileCooldown>()
    private val beams = ArrayList<StarfallBeamCooldown>()

    init {
        for (weapon in ship.allWeapons) {
            // Beams that are not burst beams, and specs of any other kind, get no adjuster.
            if (weapon.isDecorative || weapon.type == WeaponAPI.WeaponType.MISSILE) continue

            when (val spec = weapon.spec) {
                is ProjectileWeaponSpecAPI -> projectiles += ProjectileCooldown(weapon, spec)
                is BeamWeaponSpecAPI -> if (spec.isBurstBeam) beams += StarfallBeamCooldown(weapon)
                else -> Unit
            }
        }
    }

    fun apply(shipSeconds: Float) {
        projectiles.forEach { it.apply() }
        beams.forEach { it.apply(shipSeconds) }
    }

    fun restore() {
        projectiles.forEach { it.restore() }
        beams.forEach { it.restore() }
    }

    private class ProjectileCooldown(
        private val weapon: WeaponAPI,
        original: ProjectileWeaponSpecAPI,
    ) {
        private val originalSpecDelay = original.refireDelay
        private val target = projectileCooldown(
            usesAmmo = weapon.usesAmmo(),
            burstSize = original.burstSize,
            burstDelay = original.burstDelay,
            originalCooldown = originalSpecDelay,
        )
        private val spec: ProjectileWeaponSpecAPI
        private val window = StarfallRefireWindow(target, ::setTracker)

        init {
            weapon.ensureClonedSpec()
            spec = weapon.spec as ProjectileWeaponSpecAPI
            // Only the cloned spec changes here; the weapon's own refireDelay is swapped later by
            // the window.
            spec.refireDelay = target
        }

        fun apply() {
            window.apply(weapon.isInBurst, weapon.refireDelay, weapon.cooldownRemaining / weapon.refireDelay)
        }

        fun restore() {
            // The fraction is read before the spec delay is reset, and the reset comes first so
            // setTracker measures against the original delay.
            val remainingFraction = weapon.cooldownRemaining / target
            spec.refireDelay = originalSpecDelay
            window.restore(weapon.isInBurst, weapon.refireDelay, remainingFraction)
        }

        private fun setTracker(delay: Float, remaining: Float?) {
            weapon.refireDelay = delay
            if (remaining != null && spec.refireDelay > 0f) {
                // Example on restore: original 2 and raw 0.2 give 2 - (2 - 0.2) = 0.2 of cooldown
                // left.
                weapon.setRemainingCooldownTo(spec.refireDelay - (delay - remaining))
            }
        }
    }

    companion object {
        const val COOLDOWN_MULT = 0.25f

        fun projectileCooldown(
            usesAmmo: Boolean,
            burstSize: Int,
            burstDelay: Float,
            originalCooldown: Float,
        ): Float = if (usesAmmo || burstSize > 1) {
            // Weapons that use ammo or fire multi-shot bursts take their burst delay; single shots
            // take a quarter of the refire delay, so 1.0 becomes 0.25 and 2.0 becomes 0.5.
            burstDelay.coerceAtLeast(0.05f)
        } else {
            (originalCooldown * COOLDOWN_MULT).coerceAtLeast(0.25f)
        }
    }
}
