package cn.zaldatro.astd.combat.shipsystems

/**
 * 排散树指令：SUPPRESS 禁止排散，VENT 立即排散，NONE 不干预。
 */
enum class VentOrder {
    SUPPRESS,
    VENT,
    NONE,
}
