package cn.zaldatro.astd.combat.shipsystems.base

/**
 * 一次决策的输入：局面快照，以及本 tick 开关树给出的指令（FLANK / VENT 树读取；开关树自身用默认 NONE）。
 */
data class PhaseDecisionContext(
    val situation: PhaseSituation,
    val cloakOrder: PhaseOrder = PhaseOrder.NONE,
)
