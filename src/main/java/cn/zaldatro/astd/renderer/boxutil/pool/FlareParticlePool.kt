/*
 * Keeps one long-lived flare entity per customData key in a combat engine and feeds single
 * particles into it through its particle controller, rather than adding an entity per effect.
 * obtain looks the key up in engine.customData and either reuses the live pool or disposes it and
 * calls create. create configures the entity, submits its data once and registers it; if that
 * fails, a disabled marker is stored under the key. spawn records the time of each accepted
 * particle, and controllerCleared and obtain's idle check read that same engine clock to judge
 * staleness.
 */
package cn.zaldatro.astd.renderer.boxutil.pool

import cn.zaldatro.astd.renderer.boxutil.BoxUtilCombatVfx
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import java.awt.Color
import org.boxutil.base.SimpleParticleControlData
import org.boxutil.units.standard.entity.FlareEntity
import org.lwjgl.util.vector.Vector2f

/**
 * 单张常驻 [FlareEntity] 的粒子池：每调用一次 [spawn] 就经 [SimpleParticleControlData] 写入一粒子，
 * **整个效果周期内只有一张常驻 entity 进引擎渲染**。
 *
 * 生命周期通过引擎 `customData` 按 key 本场级管理：[obtain] 复用已注册的活池；
 * 控制器已清空或 idle 超时则释放并重建；建实体或注册失败则该 key 本场禁用。
 */
class FlareParticlePool private constructor(
    private val engine: CombatEngineAPI,
    private val entity: FlareEntity,
    private val controller: SimpleParticleControlData
) {
    /** 上次成功 [spawn] 的引擎总时间；控制器拒收（`addParticle` 返 null）时不刷新。`NEGATIVE_INFINITY`=尚无。 */
    var lastSpawnTime: Float = Float.NEGATIVE_INFINITY
        private set

    /** 是否已记过 spawn 失败——只首次告警一次，防日志刷屏。 */
    private var spawnFailureLogged = false

    /** 实体已删除则应重建。 */
    val expired: Boolean get() = entity.hasDelete()

    /**
     * 增一粒子。**core/fringe 显式传入**。
     */
    fun spawn(
        location: Vector2f, facingDeg: Float, velocity: Vector2f,
        sizeX: Float, sizeY: Float, core: Color, fringe: Color,
        fadeIn: Float, full: Float, fadeOut: Float
    ) {
        val data = controller.addParticle(
            location, facingDeg, 0f, velocity, Vector2f(sizeX, sizeY), ZERO,
            core, fringe, fadeIn, full, fadeOut
        )
        if (data == null) {
            // 控制器拒收（未就绪/失效）：不刷新 lastSpawnTime；只首次告警。
            if (!spawnFailureLogged) {
                spawnFailureLogged = true
                log.warn("[ASTD] FlareEntity 粒子池 spawn 被控制器拒绝（粒子控制器未就绪或已失效），本池后续同类失败不再重复告警")
            }
            return
        }
        // This reads the same getTotalElapsedTime(false) clock that controllerCleared and obtain
        // compare against, so all three must read the clock the same way.
        lastSpawnTime = engine.getTotalElapsedTime(false)
    }

    /**
     * 粒子控制终态检测：已成功 spawn 过（[lastSpawnTime] 已记）、当前时间已越过最后一次 spawn，
     * 且实体已无渲染中的粒子。
     */
    val controllerCleared: Boolean
        get() = lastSpawnTime > Float.NEGATIVE_INFINITY
            && engine.getTotalElapsedTime(false) > lastSpawnTime
            && entity.renderingCount == 0

    /** 主动释放本池：从渲染中移除实体（不改动引擎 customData）。 */
    fun dispose() {
        // Only the entity is detached here; the customData entry stays in place, and obtain then
        // overwrites it with the new pool.
        BoxUtilCombatVfx.removeEntity(entity)
    }

    companion object {
        private val log = Global.getLogger(FlareParticlePool::class.java)
        /**
         * Sentinel stored under a key after a failed create; it stays until dispose(engine, key)
         * removes the key, which clears it along with any pool.
         */
        private const val DISABLED = "disabled"
        private val ZERO = Vector2f(0f, 0f)

        // 常驻实体的全局计时时长，取足够大的值使实体不按时限自灭。
        private const val RESIDENT_FULL_SECONDS = 1e7f

        /**
         * 取/建本场常驻粒子池。
         *
         * 已有活池在控制器未清空且 idle 未超 [idleTimeout]（默认 `maxDuration + 1`）时复用，否则释放后重建。
         * **返回 null = 本场该 key 的粒子池已禁用（建实体或注册失败）**。
         */
        fun obtain(
            engine: CombatEngineAPI, key: String, layer: CombatEngineLayers, smooth: Boolean,
            sizeX: Float, sizeY: Float, capacity: Int, maxDuration: Float, glowPower: Float = 0.1f,
            idleTimeout: Float = maxDuration + 1f
        ): FlareParticlePool? {
            if (engine.customData[key] == DISABLED) return null
            // A value of any other type under the key is treated as no pool and replaced below.
            val existing = engine.customData[key] as? FlareParticlePool
            // An expired pool falls through without dispose, since its entity is already deleted.
            if (existing != null && !existing.expired) {
                val now = engine.getTotalElapsedTime(false)
                // Example: maxDuration 2 gives idleTimeout 3; with a last spawn at 10, now 12.5
                // reuses the pool while 13.5 rebuilds it. A pool with no accepted spawn still has
                // lastSpawnTime at negative infinity, so the difference is infinite and the next
                // obtain rebuilds it.
                if (!existing.controllerCleared && now - existing.lastSpawnTime <= idleTimeout) {
                    return existing
                }
                existing.dispose()
            }
            val created = create(engine, key, layer, smooth, sizeX, sizeY, capacity, maxDuration, glowPower)
            if (created == null) {
                engine.customData[key] = DISABLED
                return null
            }
            engine.customData[key] = created
            return created
        }

        /** 移除并释放指定 key 的本场粒子池；本场无活池则 no-op。 */
        fun dispose(engine: CombatEngineAPI, key: String) {
            (engine.customData.remove(key) as? FlareParticlePool)?.dispose()
        }

        private fun create(
            engine: CombatEngineAPI, key: String, layer: CombatEngineLayers, smooth: Boolean,
            sizeX: Float, sizeY: Float, capacity: Int, maxDuration: Float, glowPower: Float
        ): FlareParticlePool? {
            BoxUtilCombatVfx.ensureReady(engine)
            val entity = try {
                FlareEntity()
            } catch (t: Throwable) {
                log.warn("[ASTD] FlareEntity 粒子池建实体失败（key=$key，smooth=$smooth），本池视觉本场缺席", t)
                return null
            }
            entity.setLayer(layer)
            entity.setAdditiveBlend()
            entity.setFlick(false)
            entity.setGlowPower(glowPower)
            if (smooth) entity.setSmooth() else entity.setSmoothDisc()
            entity.setSize(sizeX, sizeY)
            entity.autoAspect()
            entity.setStateVanilla(ZERO, 0f)
            // The entity's own timer runs for RESIDENT_FULL_SECONDS so it stays alive, while
            // particle lifetimes come from the fadeIn, full and fadeOut passed to each spawn.
            entity.setGlobalTimer(0f, RESIDENT_FULL_SECONDS, 0f)
            val controller = SimpleParticleControlData(
                capacity, maxDuration, -5120f, false
            )
            entity.setControlData(controller)
            // 不自动逐帧提交：创建时只提交一次（下方）。
            entity.setAutoSubmitEntityData(false)
            entity.setAutoSubmitModelMatrix(false)
            entity.submitEntityData()
            entity.submitModelMatrix()
            val state = BoxUtilCombatVfx.addEntity(engine, entity)
            // addEntity returning any non-zero state counts as failure; the deleted entity is not
            // returned, and obtain then marks the key disabled.
            if (state != 0) {
                // 注册失败：删除已建实体，本场不使用该池。
                log.warn("[ASTD] FlareEntity 粒子池注册失败（key=$key，addEntity 返回 $state），本池视觉本场缺席")
                entity.delete()
                return null
            }
            return FlareParticlePool(engine, entity, controller)
        }
    }
}
