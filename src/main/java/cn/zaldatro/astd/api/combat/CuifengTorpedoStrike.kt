package cn.zaldatro.astd.api.combat

import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import org.lwjgl.util.vector.Vector2f

/** What a Cuifeng torpedo does to what it hits, on top of the round's own damage. */
interface CuifengTorpedoStrike {
    fun strike(engine: CombatEngineAPI, projectile: DamagingProjectileAPI, target: CombatEntityAPI, point: Vector2f, shieldHit: Boolean)
}
