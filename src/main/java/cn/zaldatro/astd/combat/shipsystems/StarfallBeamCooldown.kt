/*
 * Retimes one burst beam so its gap between bursts follows the ship-time window. The constructor
 * clones the spec, saves its original timings and builds a StarfallBeamWindow. Each apply call
 * rereads the RoF stat and rewrites the spec timings when that stat changes. It then feeds the
 * weapon's burst, cooldown, firing and ammo state to the window, lowers the native cooldown to
 * match, and blocks fire for the frame when asked. restore writes the saved timings back.
 */
package cn.zaldatro.astd.combat.shipsystems

import com.fs.starfarer.api.combat.WeaponAPI
import com.fs.starfarer.api.loading.BeamWeaponSpecAPI

/**
 * Suspends vanilla burst-beam fire cycles until the ship-wide tracker is ready.
 */
class StarfallBeamCooldown(private val weapon: WeaponAPI) {
    private val originalCooldown = weapon.cooldown
    private val rateStat = with(weapon.ship.mutableStats) {
        when (weapon.type) {
            WeaponAPI.WeaponType.ENERGY -> energyRoFMult
            WeaponAPI.WeaponType.BALLISTIC -> ballisticRoFMult
            else -> null
        }
    }
    /**
     * Ammo count from the previous apply call; a drop since then counts as a spent burst.
     */
    private var previousAmmo = weapon.ammo

    private val spec: BeamWeaponSpecAPI
    private val burstCooldown: Float
    private val chargedown: Float
    private val burstLength: Float
    private val skipIdle: Boolean
    private val window: StarfallBeamWindow

    /**
     * NaN equals no rate, so the first schedule call always writes the spec.
     */
    private var scheduledRate = Float.NaN

    init {
        weapon.ensureClonedSpec()
        spec = weapon.spec as BeamWeaponSpecAPI
        burstCooldown = spec.burstCooldown
        chargedown = spec.chargedownTime
        burstLength = spec.chargeupTime + spec.burstDuration
        skipIdle = spec.isSkipIdleFrameIfZeroBurstDelay
        window = StarfallBeamWindow(
            original = originalCooldown,
            burstLength = burstLength,
            skipIdle = skipIdle,
        )
        schedule(rateStat?.modifiedValue ?: 1f)
    }

    /**
     * Call before advancing weapons. The tracker runs on ship time.
     */
    fun apply(shipSeconds: Float) {
        // Weapon types other than energy and ballistic have no rate stat and use 1.
        val rate = rateStat?.modifiedValue ?: 1f
        schedule(rate)

        val remaining = weapon.cooldownRemaining
        val ammo = weapon.ammo
        val block = window.advance(
            seconds = shipSeconds,
            burstLeft = weapon.burstFireTimeRemaining,
            nativeLeft = remaining,
            emitting = weapon.isFiring && weapon.chargeLevel > 0f,
            ammoSpent = weapon.usesAmmo() && ammo < previousAmmo,
            rate = rate,
        )
        previousAmmo = ammo

        // Native cooldown ticks in game time. Translate to weapon seconds
        // before storing it so the ship-time clock reaches zero correctly.
        if (rate > 0f && remaining > window.remaining * rate) {
            weapon.setRemainingCooldownTo(window.remaining * rate)
        }
        if (block) {
            weapon.setForceNoFireOneFrame(true)
        }
    }

    private fun schedule(rate: Float) {
        if (rate == scheduledRate) return
        scheduledRate = rate

        // A zero or negative rate puts the original timings back instead of dividing by it.
        if (rate <= 0f) {
            restore()
            return
        }

        val cooldownTarget = if (skipIdle) {
            window.cooldownAt(rate)
        } else {
            maxOf(window.cooldownAt(rate), chargedown / rate)
        }
        // Example: burstLength 2, original cooldown 4, chargedown 0.5 and rate 2 give a target of
        // 0.5 and desired (2 + 0.5) * 2 - 2 = 3.
        val desiredGameSeconds = ((burstLength + cooldownTarget) * rate) - burstLength
        val desiredSum = desiredGameSeconds.coerceAtLeast(0f)
        // Chargedown keeps up to its original length and burst cooldown takes the rest, so the two
        // always sum to desiredSum; for the example above that is 0.5 and 2.5.
        spec.chargedownTime = minOf(chargedown, desiredSum)
        spec.burstCooldown = desiredSum - spec.chargedownTime
    }

    fun restore() {
        spec.burstCooldown = burstCooldown
        spec.chargedownTime = chargedown
    }
}
