/*
 * JvmName fixes the facade class name, so Java code reaches these constants through
 * ProjectileVisualScaleKt.
 */
@file:JvmName("ProjectileVisualScaleKt")

package cn.zaldatro.astd.impl.render

/**
 * 弹体渲染缩放与基础速度的 customData key。
 */
const val PROJECTILE_VISUAL_SCALE_KEY: String = "astd_projectile_visual_scale"
const val PROJECTILE_BASE_SPEED_KEY: String = "astd_projectile_base_speed"
