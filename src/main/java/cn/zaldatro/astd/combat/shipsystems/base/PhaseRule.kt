package cn.zaldatro.astd.combat.shipsystems.base

/**
 * 优先级树中的一条规则：[evaluate] 返回 null 表示弃权，交给下一条规则。
 */
interface PhaseRule<T : Any> {
    /** 规则 id，命中时记入 [PriorityPhaseTree.lastFiredRuleId] 供日志使用。 */
    val id: String

    fun evaluate(ctx: PhaseDecisionContext): T?
}
