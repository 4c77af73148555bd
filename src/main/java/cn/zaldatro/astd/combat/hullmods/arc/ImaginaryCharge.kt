/*
 * Keeps a per-ship battery charge as one object in the ship's custom data. of creates and stores
 * it on first use, while peek only reads it and returns null if it is absent. add clamps the
 * charge to 0..CHARGE_MAX. tryExchangeSystemCharge spends a fixed cost, and only when the system
 * has no charges left.
 */
package cn.zaldatro.astd.combat.hullmods.arc

import com.fs.starfarer.api.combat.ShipAPI

/**
 * 虚像电池充能,上限 [ImaginaryWingsTuning.CHARGE_MAX]。
 *
 * ## 用途
 *  1. **按比例消耗** [consumeFraction] —— 返回实际消耗量。
 *  2. **与船只系统充能交换** [tryExchangeSystemCharge] ——
 *     系统充能耗尽(=0)时，消耗 [ImaginaryWingsTuning.EXCHANGE_COST] 单位虚像电池充能。
 *
 * ## 存储
 * - 存于 `ship.customData["astd_imaginary_charge"]`，键名 [KEY]。
 * - 惰性创建：首次 [of] 调用时写入。
 */
class ImaginaryCharge {
    /** 当前虚像电池充能。 */
    var charge: Float = 0f

    /** 增加虚像电池充能，结果限制在 0..[ImaginaryWingsTuning.CHARGE_MAX]。 */
    fun add(amount: Float) {
        charge = (charge + amount).coerceIn(0f, ImaginaryWingsTuning.CHARGE_MAX)
    }

    /** 消耗 [fraction] × 当前虚像电池；返回真实消耗量。 */
    fun consumeFraction(fraction: Float): Float {
        // The fraction applies to the current charge, not to CHARGE_MAX. For example, charge 80
        // with fraction 0.25 uses 20 and leaves 60.
        val consumed = charge * fraction
        charge -= consumed
        return consumed
    }

    /**
     * 尝试将虚像电池充能兑换给船只的主系统。
     *
     * 兑换条件：系统充能已耗尽（=0）。消耗 [ImaginaryWingsTuning.EXCHANGE_COST] 单位。
     * 充能不足时返回 `false`。
     *
     * @param systemAmmo  当前系统可用充能数
     * @return 是否成功兑换
     */
    fun tryExchangeSystemCharge(systemAmmo: Int): Boolean {
        if (systemAmmo != 0) return false
        val cost = ImaginaryWingsTuning.EXCHANGE_COST
        if (charge < cost) return false
        charge -= cost
        return true
    }

    companion object {
        private const val KEY = "astd_imaginary_charge"

        /** 取或惰性创建。 */
        fun of(ship: ShipAPI): ImaginaryCharge {
            val custom = ship.customData[KEY] as? ImaginaryCharge
            return custom ?: ImaginaryCharge().also { ship.setCustomData(KEY, it) }
        }

        /** 不创建，探查当前是否已存在。 */
        fun peek(ship: ShipAPI): ImaginaryCharge? =
            ship.customData[KEY] as? ImaginaryCharge
    }
}
