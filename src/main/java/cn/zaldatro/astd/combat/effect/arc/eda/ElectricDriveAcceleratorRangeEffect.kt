package cn.zaldatro.astd.combat.effect.arc.eda

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin
import com.fs.starfarer.api.combat.WeaponAPI

/** 电驱加速器的逐帧效果：给携带它的舰船挂上一次 [ElectricDriveAcceleratorRangeModifier]。 */
class ElectricDriveAcceleratorRangeEffect : EveryFrameWeaponEffectPlugin {
    override fun advance(amount: Float, engine: CombatEngineAPI, weapon: WeaponAPI) {
        val ship = weapon.ship ?: return
        // Checked first so that several accelerators on one ship share a single modifier.
        if (!ship.hasListenerOfClass(ElectricDriveAcceleratorRangeModifier::class.java)) {
            ship.addListener(ElectricDriveAcceleratorRangeModifier())
        }
    }
}
