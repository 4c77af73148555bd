/*
 * Lends distortion entities to impact points and takes them back once their short pulse has played
 * out, so repeated hits reuse entities instead of registering new ones. checkout takes an idle
 * entity, or creates and registers one, configures it in lease and adds it to the active list.
 * advance is called every frame: it ages each lease and drives its size, inner and power through
 * applyEnvelope, and after 0.24 seconds it hides the entity and returns it to the idle stack.
 * Entities that are deleted on their own are dropped from either list and taken off the creation
 * count.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import cn.zaldatro.astd.api.AstdLog
import cn.zaldatro.astd.renderer.boxutil.BoxUtilCombatVfx
import com.fs.starfarer.api.combat.CombatEngineAPI
import org.boxutil.units.standard.entity.DistortionEntity
import org.lwjgl.util.vector.Vector2f

internal class DistortionPool {
    /**
     * Hidden entities ready for reuse. They are taken from and returned to the end, so the most
     * recently retired one is reused first.
     */
    private val idle = ArrayDeque<DistortionEntity>()
    /**
     * Leases still playing; advance ages them in place and removes each one when it finishes or
     * its entity is deleted.
     */
    private val active = mutableListOf<DistortionLease>()
    /**
     * Counts the live entities this pool registered, idle or active. It caps creation at 512 and
     * falls whenever a deleted entity is found.
     */
    private var created = 0

    fun checkout(engine: CombatEngineAPI, point: Vector2f, visualRadius: Float): Boolean {
        while (true) {
            val entity = idle.removeLastOrNull()
            if (entity == null) {
                // The cap is checked only when the idle stack is empty, so reusing an existing
                // entity never counts against it again.
                if (created >= 512) {
                    // The warning is written once per combat engine through a flag in its
                    // customData; after that, every capped hit returns false without logging.
                    if (engine.customData["astd_starfall_wing_distortion_cap_logged"] != true) {
                        engine.customData["astd_starfall_wing_distortion_cap_logged"] = true
                        AstdLog.logger.warn("星梭命中扭曲达到池化上限 512，后续命中不再新建扭曲实体")
                    }
                    return false
                }
                val fresh = DistortionEntity()
                // A non-zero result means registration failed. The entity is then not counted, and
                // the hit goes without distortion.
                if (BoxUtilCombatVfx.addEntity(engine, fresh) != 0) {
                    // addEntity 失败：删除实体，本次命中缺少扭曲效果。
                    fresh.delete()
                    AstdLog.logger.warn("星梭命中扭曲注册失败（addEntity 返回非零）：本次命中缺少扭曲效果")
                    return false
                }
                created++
                lease(fresh, point, visualRadius)
                return true
            }
            // A deleted idle entity is skipped and the loop tries the next one, so one call may
            // discard several before it leases or creates.
            if (!entity.hasDelete()) {
                lease(entity, point, visualRadius)
                return true
            }
            // 闲置实体已被外部删除：丢弃并扣减计数，继续取下一个。
            created--
        }
    }

    fun advance(amount: Float) {
        if (active.isEmpty()) return
        val iterator = active.iterator()
        while (iterator.hasNext()) {
            val lease = iterator.next()
            val entity = lease.entity
            // An entity deleted elsewhere leaves the pool for good, which frees one slot under the
            // cap.
            if (entity.hasDelete()) {
                iterator.remove()
                created--
                continue
            }
            lease.age += amount
            // 起势 + 维持 + 衰减
            if (lease.age >= 0.02f + 0.04f + 0.18f) {
                // Rise 0.02 plus hold 0.04 plus decay 0.18 gives 0.24 seconds. A finished entity
                // has all its power values set to zero before it waits in the idle stack, so it
                // stays registered but shows nothing.
                hide(entity)
                iterator.remove()
                idle.addLast(entity)
            } else {
                applyEnvelope(lease)
            }
        }
    }

    private fun lease(entity: DistortionEntity, point: Vector2f, visualRadius: Float) {
        // For visualRadius 100 the pulse holds at size 65 and swells to 100 as it fades.
        val sizeFull = visualRadius * 0.65f
        val sizeOut = visualRadius * 1.0f

        // Every property is set again here because a reused entity comes back from hide with its
        // powers at zero.
        entity.reset()
        entity.setLocation(Vector2f(point))
        entity.setGlobalTimer(0f, 1e7f, 0f)
        entity.setSizeIn(10f, 10f)
        entity.setSizeFull(sizeFull, sizeFull)
        entity.setSizeOut(sizeOut, sizeOut)
        entity.setInnerIn(0.2f, 0.2f)
        entity.setInnerFull(0.4f, 0.4f)
        entity.setInnerOut(0.7f, 0.7f)
        entity.setInnerHardness(0.6f)
        entity.setRingHardness(0.5f)
        entity.setPowerIn(0.15f)
        entity.setPowerOut(0f)

        val lease = DistortionLease(entity, sizeFull, sizeOut)
        // Applying the envelope at age 0 before the first advance gives the first frame size 10,
        // inner 0.2 and power 0.15.
        applyEnvelope(lease)
        active += lease
    }

    /**
     * Picks a phase by age. During the first 0.02 seconds, size grows from 10 to sizeFull, inner
     * from 0.2 to 0.4, and power falls from 0.15 to 0.1. Until 0.06 these values hold. Over the
     * next 0.18 seconds, size widens to sizeOut, inner reaches 0.7 and power drops to 0. With
     * sizeFull 65 and sizeOut 100, age 0.15 gives t 0.5, size 82.5, inner 0.55 and power 0.05.
     */
    private fun applyEnvelope(lease: DistortionLease) {
        val entity = lease.entity
        val sizeFull = lease.sizeFull
        val age = lease.age
        when {
            age < 0.02f -> {
                val t = age / 0.02f
                entity.setSizeFull(lerp(10f, sizeFull, t), lerp(10f, sizeFull, t))
                entity.setInnerFull(lerp(0.2f, 0.4f, t), lerp(0.2f, 0.4f, t))
                entity.setPowerFull(lerp(0.15f, 0.1f, t))
            }
            age < 0.06f -> {
                entity.setSizeFull(sizeFull, sizeFull)
                entity.setInnerFull(0.4f, 0.4f)
                entity.setPowerFull(0.1f)
            }
            else -> {
                val t = ((age - 0.02f - 0.04f) / 0.18f).coerceIn(0f, 1f)
                // Each lerp uses 1 - t with the end points reversed, so t 0 is the held state and
                // t 1 is the fully faded one.
                entity.setSizeFull(lerp(lease.sizeOut, sizeFull, 1f - t), lerp(lease.sizeOut, sizeFull, 1f - t))
                entity.setInnerFull(lerp(0.7f, 0.4f, 1f - t), lerp(0.7f, 0.4f, 1f - t))
                entity.setPowerFull(lerp(0f, 0.1f, 1f - t))
            }
        }
    }

    /**
     * Zeroes all three power values instead of deleting, which leaves the entity registered so
     * checkout can reuse it without calling addEntity again.
     */
    private fun hide(entity: DistortionEntity) {
        entity.setPowerIn(0f)
        entity.setPowerFull(0f)
        entity.setPowerOut(0f)
        entity.setGlobalTimer(0f, 1e7f, 0f)
    }

    private fun lerp(from: Float, to: Float, mix: Float): Float = from + (to - from) * mix
}
