package cn.zaldatro.astd.combat.shipsystems

import com.fs.starfarer.api.combat.MutableShipStatsAPI
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript
import com.fs.starfarer.api.plugins.ShipSystemStatsScript

/** The burst flow ship system, original variant: hands each frame to [BurstFlow.ORIGINAL]. */
class BurstFlowSystemStats : BaseShipSystemScript() {
    override fun apply(stats: MutableShipStatsAPI, id: String, state: ShipSystemStatsScript.State, effectLevel: Float) =
        BurstFlow.ORIGINAL.apply(stats, id, state)

    override fun unapply(stats: MutableShipStatsAPI, id: String) = BurstFlow.ORIGINAL.unapply(stats)
}
