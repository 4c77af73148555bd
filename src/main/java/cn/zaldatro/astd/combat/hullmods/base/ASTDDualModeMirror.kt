/*
 * Buffers dual-mode switches requested for fleet members and applies them later in one pass.
 * Callers queue a member's target mode with record, which discards requests while nested begin/end
 * suppression pairs are open. drain snapshots the queue, switches each variant whose active mode
 * differs from the queued one, and clears incompatible captains. clear resets both the queue and
 * the suppression count.
 */
package cn.zaldatro.astd.combat.hullmods.base

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.fleet.FleetMemberAPI
import java.util.IdentityHashMap

/**
 * 双模式状态变化的"入队 → 投递"缓冲器。
 *
 * [record] 将成员待切换的模式入队（自动装配抑制期间直接丢弃），[drain] 统一补做模式切换，
 * 并清理与当前模式不兼容的指挥官。
 */
object ASTDDualModeMirror {

    private val log = Global.getLogger(ASTDDualModeMirror::class.java)

    /**
     * 待同步的 modeId（舰队成员 -> 模式 id）。
     * IdentityHashMap：按成员实例身份索引。后值覆盖前值（最终结果留待 [drain]）。
     */
    private val pending = IdentityHashMap<FleetMemberAPI, String>()

    /**
     * 自动装配抑制嵌套计数（>0 时 [record] 直接丢弃，不入队）。用 [beginAutofitSuppression] /
     * [endAutofitSuppression] 包裹需要抑制的自动装配段，可嵌套。
     */
    private var autofitSuppression = 0

    /** 开始一段自动装配抑制。 */
    fun beginAutofitSuppression() { autofitSuppression++ }

    /** 结束一段自动装配抑制；应与每个 [beginAutofitSuppression] 成对调用。 */
    fun endAutofitSuppression() {
        // An unmatched end is ignored so the counter never goes negative; a negative count would
        // let the next begin leave it at zero and fail to suppress.
        if (autofitSuppression <= 0) {
            log.warn("[ASTD] 双模式镜像：endAutofitSuppression 调用不配对（抑制计数已为 0），已忽略") // 编程错误：配对失配，已兜底
            return
        }
        autofitSuppression--
    }

    /**
     * 入队待同步的模式，实际切换延迟到 [drain]。抑制期间（见 [beginAutofitSuppression]）直接丢弃。
     *
     * @param member 受装配影响的舰队成员。
     * @param modeId 要切换到的模式 id。
     */
    fun record(member: FleetMemberAPI, modeId: String) {
        if (autofitSuppression > 0) return // 抑制期间放弃本次入队
        // Recording the same member instance twice keeps only the last mode id, e.g. record(m,
        // "a") then record(m, "b") makes drain switch m to "b".
        pending[member] = modeId
    }

    /** 该成员是否已有待同步模式。 */
    fun isPending(member: FleetMemberAPI): Boolean = member in pending

    /**
     * 清空缓冲器内所有待办，同时复位抑制计数，
     * 防止遗留未配对的 [beginAutofitSuppression] 致后续抑制永久生效。
     */
    fun clear() { pending.clear(); autofitSuppression = 0 }

    /**
     * 处理所有待办：若当前激活模式尚非入队模式，则调用 [activateDualMode] 切换；
     * 随后清理与当前模式不兼容的指挥官。处理前先快照并清空队列。
     */
    fun drain() {
        if (pending.isEmpty()) return
        // 快照后清空，避免处理过程中的入队影响遍历。
        val batch = pending.map { it.key to it.value }
        // Clearing before the loop means any record made while a mode is being activated lands in
        // the emptied map and waits for the next drain.
        pending.clear()
        for ((member, modeId) in batch) {
            val variant = member.variant ?: continue // 成员已无装配，无从同步，跳过本条
            val config = ASTDDualModeRegistry.configForVariant(variant) ?: continue // 该 variant 非双模式船，跳过本条
            // The captain cleanup after this check still runs when the mode already matches, so
            // members that need no switch are checked too.
            if (ASTDAutofitPlugin.activeDualModeId(variant, config) != modeId) {
                // 当前模式与入队模式不一致，补做切换。
                activateDualMode(variant, config, modeId, null)
                log.info("[ASTD] 舰船 ${member.id} 已切换至 $modeId")
            }
            // 清理与当前模式不兼容的指挥官。
            clearIncompatibleDualModeCaptain(member, config)
        }
    }
}
