package cn.zaldatro.astd.api.render

import com.fs.starfarer.api.combat.DamagingProjectileAPI

/** A visual drawn for a projectile. */
interface ProjectileHost : RenderHost {
    val projectile: DamagingProjectileAPI
}
