/*
 * Passes ship-on-ship weapon damage to Detailed Combat Results: clarify filters each hit, checks
 * the cached mod-enabled result from isAvailable, and only then calls DcrBridge.
 */
package cn.zaldatro.astd.impl.combat

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShipAPI
import data.scripts.DCRIntegration
import org.apache.log4j.Logger

/**
 * Detailed Combat Results compatibility layer.
 *
 * Forwards weapon damage clarifications to DCR only when that mod is enabled.
 */
object DcrDamageAttribution {
    private const val MOD_ID = "DetailedCombatResults"

    /**
     * Null means not yet checked; once a check succeeds, its result is reused for every later
     * call.
     */
    @Volatile
    private var available: Boolean? = null

    fun isAvailable(): Boolean {
        available?.let { return it }
        val enabled = try {
            Global.getSettings().modManager.isModEnabled(MOD_ID)
        } catch (t: Throwable) {
            // A failed check is not cached, so detection is retried next time
            log.error("[ASTD] Detailed Combat Results 检测失败", t)
            return false
        }
        available = enabled
        return enabled
    }

    fun clarify(
        source: ShipAPI?,
        target: CombatEntityAPI?,
        damageType: DamageType,
        shipDamage: Float,
        empDamage: Float,
        weaponName: String?,
    ) {
        if (source == null || target !is ShipAPI || weaponName.isNullOrBlank()) return
        // A hit is sent if either amount is positive, so 0 ship damage with 50 EMP damage still
        // goes through.
        if (shipDamage <= 0f && empDamage <= 0f) return
        if (!isAvailable()) return
        DcrBridge.addClarification(shipDamage, empDamage, damageType, source, target, weaponName)
    }

    /**
     * Holds the DCRIntegration reference in its own nested class, so that class is only loaded
     * once clarify gets past isAvailable.
     */
    private object DcrBridge {
        fun addClarification(
            shipDamage: Float,
            empDamage: Float,
            damageType: DamageType,
            source: ShipAPI,
            target: ShipAPI,
            weaponName: String,
        ) {
            DCRIntegration.addDamageClarification(
                shipDamage,
                empDamage,
                damageType,
                source,
                target,
                weaponName,
            )
        }
    }

    /**
     * Created on first use, which is the first failed detection.
     */
    private val log: Logger by lazy { Global.getLogger(DcrDamageAttribution::class.java) }
}
