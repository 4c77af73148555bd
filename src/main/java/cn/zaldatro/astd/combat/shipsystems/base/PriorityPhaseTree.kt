/*
 * Turns an ordered list of PhaseRule answers into one order per decide call; both the winning
 * answer and the default pass through postGate.
 */
package cn.zaldatro.astd.combat.shipsystems.base

/**
 * 通用优先级决策树：按列表顺序评估规则，第一条非 null 的回答胜出并记下其 id；
 * 全部弃权时取默认指令。结果最后经过 [postGate]（默认原样放行）。
 */
abstract class PriorityPhaseTree<T : Any>(
    val id: String,
    private val defaultOrderValue: T,
    private val rules: List<PhaseRule<T>>,
) {
    /** 本次 [decide] 命中的规则 id；取默认指令时为 null。 */
    var lastFiredRuleId: String? = null
        private set

    fun decide(ctx: PhaseDecisionContext): T {
        // Cleared first, so a call that falls back to the default reports null rather than the
        // previous winner.
        lastFiredRuleId = null
        for (rule in rules) {
            // List order is priority: the first non-null answer returns at once, and later rules
            // are not evaluated.
            val order = rule.evaluate(ctx) ?: continue
            lastFiredRuleId = rule.id
            return postGate(order, ctx)
        }
        return postGate(defaultOrderValue, ctx)
    }

    /** 对已选出的指令做最终否决。 */
    open fun postGate(order: T, ctx: PhaseDecisionContext): T = order
}
