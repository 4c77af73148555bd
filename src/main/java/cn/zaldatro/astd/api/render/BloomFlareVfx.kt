package cn.zaldatro.astd.api.render

import cn.zaldatro.astd.impl.render.BloomFlareSpec
import com.fs.starfarer.api.combat.CombatEngineAPI
import org.lwjgl.util.vector.Vector2f

/** Bloom flares: light arms that play once at a point. */
interface BloomFlareVfx {
    /**
     * Shows one flare entity per arm at [at]: each grows from its start to its end size over [duration]
     * seconds, and fades in over [fadeIn], holds for [full] and fades out over [fadeOut] seconds. Returns how
     * many entities were registered; 0 means nothing shows.
     */
    fun spawn(
        engine: CombatEngineAPI,
        at: Vector2f,
        duration: Float,
        arms: List<BloomFlareSpec>,
        fadeIn: Float,
        full: Float,
        fadeOut: Float,
    ): Int
}
