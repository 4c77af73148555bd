package cn.zaldatro.astd.combat.shipsystems.base

/**
 * 相位开关指令：DIVE 入相，SURFACE 出相，NONE 保持（闸门规则给出 NONE 即否决后续规则）。
 */
enum class PhaseOrder {
    DIVE,
    SURFACE,
    NONE,
}
