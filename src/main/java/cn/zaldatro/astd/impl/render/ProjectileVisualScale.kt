/*
 * Reads two optional floats from a projectile's customData under the keys from
 * ProjectileVisualScaleKt, and checks both with positiveValueOf. An absent key means not set,
 * which gives null for the scale and the current moveSpeed for the base speed. A present but
 * non-numeric or non-positive value throws IllegalArgumentException.
 */
@file:JvmName("ProjectileVisualScaleKt")

package cn.zaldatro.astd.impl.render

import cn.zaldatro.astd.api.render.ProjectileHost
import cn.zaldatro.astd.api.render.RenderHost
import com.fs.starfarer.api.combat.DamagingProjectileAPI

/**
 * 读取 projectile 的渲染缩放与基础速度（来自 projectile 的 customData）。
 */
object ProjectileVisualScale {

    private fun positiveValueOf(raw: Any, projectileSpecId: String, key: String): Float {
        require(raw is Number) {
            "$key 必须是 Number：projectile=$projectileSpecId，实际类型=${raw::class.java.name}"
        }
        val value = raw.toFloat()
        // NaN fails both tests; 0, -1.5 or Infinity also throw, while an Int 2 becomes 2.0f.
        require(value.isFinite() && value > 0f) {
            "$key 必须是正有限值：projectile=$projectileSpecId，实际值=$value"
        }
        return value
    }

    /** 当前生效的渲染缩放。非 projectile 或未写入时返回 null；已写入则严格校验为正有限 [Number]。 */
    fun read(host: RenderHost): Float? {
        val projectile = (host as? ProjectileHost)?.projectile ?: return null
        val raw = projectile.customData[PROJECTILE_VISUAL_SCALE_KEY] ?: return null
        return positiveValueOf(raw, projectile.projectileSpecId, PROJECTILE_VISUAL_SCALE_KEY)
    }

    /** 基础原始速度。未写入时返回当前速度；已写入则严格校验为正有限 [Number]。 */
    fun baseSpeed(projectile: DamagingProjectileAPI): Float {
        // Until the key is written, the result follows any later change to the current speed.
        val raw = projectile.customData[PROJECTILE_BASE_SPEED_KEY] ?: return projectile.moveSpeed
        return positiveValueOf(raw, projectile.projectileSpecId, PROJECTILE_BASE_SPEED_KEY)
    }
}

/*
 * JvmName fixes the facade class name, so Java code reaches these constants through
 * ProjectileVisualScaleKt.
 */

/**
 * 弹体渲染缩放与基础速度的 customData key。
 */
const val PROJECTILE_VISUAL_SCALE_KEY: String = "astd_projectile_visual_scale"
const val PROJECTILE_BASE_SPEED_KEY: String = "astd_projectile_base_speed"
