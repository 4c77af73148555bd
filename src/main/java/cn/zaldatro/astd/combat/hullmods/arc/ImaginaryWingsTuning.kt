package cn.zaldatro.astd.combat.hullmods.arc

import cn.zaldatro.astd.api.difficulty.ScalingEntry

/**
 * **虚原 (Avaliel)** ARC 增益的参数表，按功能分区。
 */
@Suppress("MagicNumber")
object ImaginaryWingsTuning {

    // =====================================================================
    //  第 1 部分：滑翔
    // =====================================================================

    /** 滑翔射速加成 %（20/40/100%）。 */
    val GLIDE_ROF_PERCENT: ScalingEntry = ScalingEntry(20f, 40f, 100f)

    // =====================================================================
    //  第 2 部分：虚像电池
    // =====================================================================

    /** 虚像电池充能上限。 */
    const val CHARGE_MAX = 100f

    /** 虚像电池三阶段再生速率(单位/秒)。 */
    val CHARGE_REGEN: ScalingEntry = ScalingEntry(2f, 4f, 10f)

    /** 系统充能兑换:消耗虚像电池充能的门槛阈值。 */
    const val EXCHANGE_THRESHOLD = 60f

    /** 系统充能兑换:每次兑换消耗虚像电池充能量。 */
    const val EXCHANGE_COST = 60f

    /** 零幅能判定阈值。 */
    const val ZERO_FLUX_THRESHOLD = 0.2f

    // =====================================================================
    //  第 3 部分：虚像粉碎
    // =====================================================================

    /** 冲刺距离 (单位)。 */
    const val SHIFT_DISTANCE = 400f

    /** 中心冲击范围 (单位)。 */
    const val SHIFT_IMPACT_RADIUS = 350f

    /** 冲击伤害。 */
    const val SHIFT_IMPACT_DAMAGE = 400f

    /** 冲击推力。 */
    const val SHIFT_IMPACT_FORCE = 1500f

    /** 起点清弹半径 (单位)。 */
    const val CLEAR_RADIUS = 250f
}
