/*
 * Hands out FlareEntity objects for each combat layer, reusing hidden ones before creating new
 * entities registered with the engine. All state lives in a Pool stored under KEY in the engine's
 * customData, so each engine has its own idle lists and created count. checkout takes from the
 * layer's idle list, dropping entries the engine has already deleted. release hides an entity and
 * puts it back on that layer's list. The single created count limits live entities across all
 * layers together.
 */
package cn.zaldatro.astd.impl.render

import cn.zaldatro.astd.renderer.boxutil.BoxUtilCombatVfx
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import org.boxutil.units.standard.entity.FlareEntity

/**
 * 弹体 FlareEntity 光斑池。
 *
 * 按 [CombatEngineLayers] 各自一个池，最多创建 [MAX_ENTITIES] 个光斑。
 * 池挂在引擎的 customData 上，随战斗引擎一起存活。
 */
internal object FlareEntityPool {

    /**
     * 池上限：达到后 [checkout] 返回 null，调用方降级为不显示光斑。
     */
    private const val MAX_ENTITIES: Int = 512

    /** 新建光斑的 timer 区间，足够长。 */
    private const val IDLE_FULL_SECONDS: Float = 10_000_000f

    private val log = Global.getLogger(FlareEntityPool::class.java)
    private const val KEY: String = "astd_flare_entity_pool"

    private class Pool {
        /** 每个光斑层独立一个空闲列表。 */
        val layers: HashMap<CombatEngineLayers, LayerPool> = HashMap()
        /**
         * Shared by every layer, so MAX_ENTITIES caps the total, not each layer; it drops when
         * checkout finds a deleted entry in an idle list or release is handed a deleted entity.
         */
        var created: Int = 0
    }

    private class LayerPool {
        val idle: ArrayDeque<FlareEntity> = ArrayDeque()
    }

    private fun poolOf(engine: CombatEngineAPI): Pool {
        // The safe cast means a missing or non-Pool value under KEY is replaced by a fresh Pool.
        var p = engine.customData[KEY] as? Pool
        if (p == null) {
            p = Pool()
            engine.customData[KEY] = p
        }
        return p
    }

    /**
     * 取一个空闲光斑，池为空则新建并注册进引擎。达到 [MAX_ENTITIES] 或注册失败时返回 null。
     * 新建路径已含 `BoxUtilCombatVfx.ensureReady`。
     *
     * 空闲条目可能已被引擎删除：复用前查 `hasDelete()`，已删除的条目跳过并从 `created`
     * 计数里扣掉，循环到拿到一个活的才返回（没有就走新建路径）。
     */
    fun checkout(engine: CombatEngineAPI, layer: CombatEngineLayers): FlareEntity? {
        val pool = poolOf(engine)
        val lp = pool.layers.getOrPut(layer) { LayerPool() }
        while (true) {
            // Taking from the end makes each idle list last-in first-out, so the most recently
            // released entity is reused first.
            val e = lp.idle.removeLastOrNull() ?: break
            if (e.hasDelete()) {
                // 已被删除的条目不复用，并从计数中扣除。
                pool.created--
                continue
            }
            return e
        }
        // Example: at 512 created with every idle entry deleted, each skipped entry lowers the
        // count, reaching 511 or less, so a new entity can be created.
        if (pool.created >= MAX_ENTITIES) {
            log.warn("ASTD flare 池达到上限 $MAX_ENTITIES（layer=$layer）：本弹体光斑层缺失，其余特效层照常")
            return null
        }
        BoxUtilCombatVfx.ensureReady(engine)
        val ent = FlareEntity()
        ent.setLayer(layer)
        ent.setGlobalTimer(0f, IDLE_FULL_SECONDS, 0f)
        ent.setGlobalAlpha(0f)                          // 初始隐藏
        val flag = BoxUtilCombatVfx.addEntity(engine, ent)
        // Any nonzero flag counts as failure; the entity is deleted and never counted, so created
        // rises only for registered entities.
        if (flag != 0) {
            log.warn("ASTD flare 池注册失败（addEntity 返回 $flag，layer=$layer）：本弹体光斑层缺失，其余特效层照常")
            ent.delete()
            return null
        }
        pool.created++
        return ent
    }

    /**
     * 光斑不再显示时归还复用：alpha 置 0 隐藏，放回该层空闲表。
     * 已被删除的光斑不放回池中，并从 `created` 计数里扣掉。
     */
    fun release(engine: CombatEngineAPI, layer: CombatEngineLayers, entity: FlareEntity) {
        if (entity.hasDelete()) {
            poolOf(engine).created--
            return
        }
        entity.setGlobalAlpha(0f)
        poolOf(engine).layers.getOrPut(layer) { LayerPool() }.idle.addLast(entity)
    }
}
