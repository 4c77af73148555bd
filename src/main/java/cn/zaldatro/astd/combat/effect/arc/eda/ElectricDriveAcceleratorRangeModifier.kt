/*
 * Supplies a range bonus for one weapon through the game's range-modifier listener, keeping
 * percent and multiplier terms neutral so only the flat term changes range.
 */
package cn.zaldatro.astd.combat.effect.arc.eda

import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.WeaponAPI
import com.fs.starfarer.api.combat.listeners.WeaponRangeModifier

class ElectricDriveAcceleratorRangeModifier : WeaponRangeModifier {
    /**
     * Zero percent and a multiplier of one leave range unchanged.
     */
    override fun getWeaponRangePercentMod(ship: ShipAPI, weapon: WeaponAPI): Float = 0f

    override fun getWeaponRangeMultMod(ship: ShipAPI, weapon: WeaponAPI): Float = 1f

    // Flat range bonus for the accelerator only, scaled by the ship's current flux level.
    override fun getWeaponRangeFlatMod(ship: ShipAPI, weapon: WeaponAPI): Float {
        if (ship.isHulk) return 0f
        // A null spec compares unequal, so it gets no bonus.
        if (weapon.spec?.weaponId != "astd_electric_drive_accelerator") return 0f

        val flux = ship.fluxLevel
        // A NaN flux level yields no bonus instead of being passed on.
        if (flux.isNaN()) return 0f

        // The bonus depends on the difficulty tuning, the ship's owner side and the flux level.
        return ElectricDriveAcceleratorDifficulty.rangeBonus(
            DifficultyTuningImpl,
            ship.owner,
            flux,
        )
    }
}
