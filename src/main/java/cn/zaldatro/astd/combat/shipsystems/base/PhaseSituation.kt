package cn.zaldatro.astd.combat.shipsystems.base

/**
 * 跃相决策快照。
 */
data class PhaseSituation(
    // ---- 状态机 / 自身状态 ----
    val phased: Boolean,
    val phaseActiveTime: Float,        // 当前 phased 段持续时间（秒）
    val timeSinceUnphase: Float,       // 上一次出幕到现在的秒数
    val hardFluxLevel: Float,
    val fluxLevel: Float,
    val incomingSoonDamage: Float,
    val incomingNearDamage: Float,
    val maxHull: Float,
    val engagedEnemyNear: Boolean,

    // ---- 通用决策上下文 ----
    val systemReady: Boolean,
    val systemActive: Boolean,
    val weaponsReadyFrac: Float,
    val retreating: Boolean,
    /** 隐形斗篷是否就绪。 */
    val cloakReady: Boolean,
    /** 隐形斗篷剩余冷却秒数。 */
    val cloakCooldownRemaining: Float,
    /** 软辐射等级。 */
    val softFluxLevel: Float,
    /** 武器失能比例。 */
    val weaponsDisabledFrac: Float,
    /** 引擎失能比例。 */
    val enginesDisabledFrac: Float,
    /** 当前目标是否低机动。 */
    val targetLowMobility: Boolean,
    /** 是否处于当前目标的后扇区。 */
    val inTargetRearArc: Boolean,

    // ---- 战场/跃相决策字段 ----
    /** 武器覆盖数量。 */
    val weaponCoverage: Int,
    /** 友方预估可接应伤害。 */
    val friendlyCatchDamage: Float,
    /** 侧翼包抄意图是否激活。 */
    val flankIntentActive: Boolean,
    /** 侧翼包抄意图窗口（秒）。 */
    val flankIntentWindowSec: Float,
    /** 当前主目标距离。 */
    val targetDistance: Float,
    /** 有效武器射程。 */
    val effectiveWeaponRange: Float,
    /** 压进意图是否激活。 */
    val pressIntentActive: Boolean,

    // ---- 最近敌方威胁 ----
    /** 最近敌方威胁距离。 */
    val threatDistance: Float,

    // ---- 出幕安全判据 ----
    /** 出幕是否不安全。 */
    val unphaseUnsafe: Boolean,

    /** 与表面距离是否过近。 */
    val surfaceTooClose: Boolean,
    /** 出幕时预计承受的伤害。 */
    val incomingSurfaceDamage: Float,

    // ---- 远炮守卫 ----
    /** 威胁是否在正面轴线附近且距离较近。 */
    val threatFrontAxisClose: Boolean,
    /** 后方出幕距离是否安全。 */
    val rearSurfaceDistanceSafe: Boolean,
    /** 强制出幕驻守剩余秒数。 */
    val forcedSurfaceHoldSec: Float,

    // ---- 逼近指示器 ----
    /** 即将受到的友方伤害。 */
    val incomingFriendlySoonDamage: Float,
    /** 散热剩余秒数。 */
    val ventTimeSec: Float,
    /** 散热速率倍率。 */
    val ventRateMult: Float,
    /** 是否正在散热。 */
    val venting: Boolean,

    // ---- 掩护 ----
    /** 前方是否有友军掩护。 */
    val friendlyScreenAhead: Boolean,
    /** 到移动目的地的距离。 */
    val travelDestDistance: Float
)
