/*
 * Pure functions turn a speed ratio into a maneuver percent and a mass multiplier, and turn hard
 * flux into a zero-flux multiplier. They also manage per-ship base-mass and owner records in a
 * custom data map that the caller passes in. The hullmod resolves a base mass, writes the scaled
 * mass each frame, and releases the base when the buff ends. Each key is built by appending the
 * ship id to a fixed prefix, with no separator.
 */
package cn.zaldatro.astd.combat.hullmods.arc

/**
 * **矢量增速引擎** (`astd_vector_boost_thruster`) 的参数表与纯函数——ARC 阵营战斗增益,**按当前速度**
 * 调整机动、质量与零幅加速。全部无状态,战斗侧 / 展示侧均可直接调用。
 *
 * ## 效果(随「当前速度 / 最大速度」连续变化)
 * - **质量**:`质量 = 基础 × (1 + ratio)`;零速为基础质量、满速为基础 ×2。
 * - **机动**:加速 / 减速 / 转向加速 / 最大转速 `+ratio×100%`(`ratio` = 速度 / 最大速度)。
 * - **零幅加速**:硬幅能为 0 时满额,至 [HARD_FLUX_DECAY_END] 线性降至 [ZERO_FLUX_FLOOR_FRACTION]。
 *
 * ## 质量归属
 * [massOwnerKey] 存在期间由系统持有质量缩放,本插件让出。
 */
@Suppress("MagicNumber")
object VectorBoostThrusterTuning {

    /** 速度比上限（超最大速度不额外加成）。 */
    const val SPEED_RATIO_CAP = 1f

    /** 满速时的质量 / 机动加成比例（满速质量 ×2、机动 +100%）。 */
    const val MAX_SPEED_BONUS_FRACTION = 1f

    /** 硬幅能为 0 时的零幅加速值 = 50。 */
    const val ZERO_FLUX_FULL_FLAT = 50f

    /** 零幅加速降至下限时的硬幅能水平。 */
    const val HARD_FLUX_DECAY_END = 0.8f

    /** 硬幅能 ≥ [HARD_FLUX_DECAY_END] 时零幅加速的保留比例（10%）。 */
    const val ZERO_FLUX_FLOOR_FRACTION = 0.10f

    /** 系统持有质量缩放所有权的标记 key 前缀（按 shipId 后缀）。 */
    const val MASS_OWNER_KEY = "astd_gression_charge_mass_owner"

    /** 保存基础质量的 key 前缀（按 shipId 后缀）。 */
    const val MASS_BASE_KEY = "astd_vector_boost_thruster_base_mass"

    fun massOwnerKey(shipId: String) = "$MASS_OWNER_KEY$shipId"

    fun massBaseKey(shipId: String) = "$MASS_BASE_KEY$shipId"

    /** customData 中系统是否持有该舰的质量缩放所有权。 */
    fun isMassOwnedBySystem(customData: Map<String, Any>, shipId: String): Boolean =
        customData.containsKey(massOwnerKey(shipId))

    /**
     * 解析本插件的基础质量：优先返回已记录值;首次采样时保存[currentMass]。
     */
    fun resolveBaseMass(
        customData: MutableMap<String, Any>,
        shipId: String,
        currentMass: Float
    ): Float? {
        val key = massBaseKey(shipId)
        val cached = customData[key] as? Float
        // A cached value that is not positive is skipped and replaced by the next valid sample.
        if (cached != null && cached > 0f) return cached
        // Returning null here stores nothing, so sampling is tried again on the next call.
        if (currentMass.isNaN() || currentMass <= 0f) return null
        customData[key] = currentMass
        return currentMass
    }

    /** 解除占用并返回应恢复的基础质量；若系统已接管,只移除本插件记录,不返回质量。 */
    fun releaseBaseMass(customData: MutableMap<String, Any>, shipId: String): Float? {
        // The record is removed before the owner check, so it is dropped even when the system
        // holds mass, and a later resolveBaseMass samples a fresh base.
        val base = customData.remove(massBaseKey(shipId)) as? Float
        if (base == null || isMassOwnedBySystem(customData, shipId)) return null
        return base.takeIf { it > 0f }
    }

    /** 速度比 = 速度 / 最大速度 [0,1]。NaN 或最大速度 ≤0 时返回 0。 */
    fun speedRatio(speed: Float, maxSpeed: Float): Float {
        if (speed.isNaN() || maxSpeed.isNaN() || maxSpeed <= 0f) return 0f
        // The result is clamped into 0..1. For example, speed 600 with max 400 gives 1, not 1.5,
        // and a negative speed gives 0.
        return (speed / maxSpeed).coerceIn(0f, SPEED_RATIO_CAP)
    }

    /** 机动加成 % = `ratio × MAX_SPEED_BONUS_FRACTION × 100`（满速 +100%）。 */
    fun maneuverPercent(speedRatio: Float): Float =
        speedRatio.coerceIn(0f, SPEED_RATIO_CAP) * MAX_SPEED_BONUS_FRACTION * 100f

    /** 质量倍率 = `1 + ratio × MAX_SPEED_BONUS_FRACTION`（零速 ×1、满速 ×2）。 */
    fun massMultiplier(speedRatio: Float): Float =
        1f + speedRatio.coerceIn(0f, SPEED_RATIO_CAP) * MAX_SPEED_BONUS_FRACTION

    /**
     * 零幅加速值(5–50);硬幅能 0 时满额,至 [HARD_FLUX_DECAY_END] 线性降至 [ZERO_FLUX_FLOOR_FRACTION]。
     */
    fun zeroFluxFlat(hardFluxLevel: Float): Float {
        val f = if (hardFluxLevel.isNaN()) 0f else hardFluxLevel.coerceAtLeast(0f)
        // Example: hard flux 0.4 gives decay 1 − 0.5 × 0.9 = 0.55, so the value is 27.5. At 0.8 or
        // above, the floor of 0.1 gives 5.
        val decay = if (f >= HARD_FLUX_DECAY_END) ZERO_FLUX_FLOOR_FRACTION
        else 1f - (f / HARD_FLUX_DECAY_END) * (1f - ZERO_FLUX_FLOOR_FRACTION)
        return ZERO_FLUX_FULL_FLAT * decay
    }

    /** 零幅加速倍率(`zeroFluxSpeedBoost.modifyMult`);满额时为 1×。 */
    fun zeroFluxMult(hardFluxLevel: Float): Float = zeroFluxFlat(hardFluxLevel) / ZERO_FLUX_FULL_FLAT

    /** 按 [speedRatio] 缩放 [baseMass] 得最终质量。 */
    fun scaledMass(baseMass: Float, speedRatio: Float): Float =
        baseMass * massMultiplier(speedRatio)
}

/*
 * Returns the length of a 2D vector, or zero when either component is NaN.
 */
/** 向量长度（速度大小）；含 NaN 时返回 0。 */
fun vectorSpeed(x: Float, y: Float): Float {
    if (x.isNaN() || y.isNaN()) return 0f
    return kotlin.math.sqrt((x * x + y * y).toDouble()).toFloat()
}
