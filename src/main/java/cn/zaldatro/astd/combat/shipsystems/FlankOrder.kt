package cn.zaldatro.astd.combat.shipsystems

/**
 * 侧袭树指令：BACKOFF 后撤，DRIVE 驱动穿插，HOLD_SPOT 在目标身后定点保持，NONE 不干预。
 */
enum class FlankOrder {
    BACKOFF,
    DRIVE,
    HOLD_SPOT,
    NONE,
}
