/*
 * Removes hullmods that a controlling hullmod forbids. A request only queues the variant with its
 * forbidden set, since before ship creation the variant may not be changed; drainPending later
 * takes each queued forbidden hullmod off its variant and empties the queue.
 */
package cn.zaldatro.astd.combat.hullmods.base

import cn.zaldatro.astd.api.AstdLog
import com.fs.starfarer.api.combat.ShipVariantAPI

/** 不兼容插件剥离器：先排队，[drainPending] 时执行。 */
object IncompatibleHullmodStripper {

    private class Request(val variant: ShipVariantAPI, val forbidden: Set<String>, val sourceHullmodId: String)

    private val pending = ArrayList<Request>()

    /** 排队：从 [variant] 剥离 [forbidden] 中的插件（由 [sourceHullmodId] 请求）。 */
    fun requestStrip(variant: ShipVariantAPI, forbidden: Set<String>, sourceHullmodId: String) {
        pending += Request(variant, forbidden, sourceHullmodId)
    }

    /** 执行并清空全部排队请求。 */
    fun drainPending() {
        if (pending.isEmpty()) return
        val requests = pending.toList()
        pending.clear()
        for (r in requests) {
            for (id in r.forbidden) {
                if (!r.variant.hasHullMod(id)) continue
                r.variant.removeMod(id)
                AstdLog.logger.info("[ASTD] 剥离与 ${r.sourceHullmodId} 不兼容的插件 $id（${r.variant.hullVariantId}）")
            }
        }
    }
}
