/*
 * Caches each weapon's resolved beam line for the current combat frame, so repeated lookups
 * resolve it only once, and decides whether payload damage still counts as live.
 */
package cn.zaldatro.astd.combat.effect.arc.geminidem

import cn.zaldatro.astd.renderer.effect.projectile.beam.BeamLineUtil
import cn.zaldatro.astd.renderer.effect.projectile.beam.BeamVisualClipper
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.WeaponAPI
import java.util.IdentityHashMap

/** Frame-local cache of payload beam endpoints, keyed by weapon. */
internal object GeminiDemPayloadBeamFrame {
    private const val CACHE_KEY = "astd_gemini_dem_payload_beam_endpoints"
    const val DAMAGE_GRACE_SECONDS = 0.3f

    fun endpoint(engine: CombatEngineAPI, weapon: WeaponAPI): BeamLineUtil.BeamLine {
        // The cache lives in the engine's custom data, so every caller shares it; it is created on
        // first use.
        val cache = engine.customData.getOrPut(CACHE_KEY) { FrameCache() } as FrameCache
        val now = engine.getTotalElapsedTime(false)
        // The cache starts with frameTime set to NaN, which never equals a number, so the first
        // call always clears and stamps it.
        if (cache.frameTime != now) {
            cache.frameTime = now
            cache.lines.clear()
        }
        // Weapons are matched by identity, and BeamVisualClipper.resolve runs at most once per
        // weapon per frame.
        return cache.lines.getOrPut(weapon) { BeamVisualClipper.resolve(engine, weapon, false) }
    }

    fun isDamageLive(firingVisible: Boolean, damagingThisFrame: Boolean, sinceLastDamage: Float): Boolean {
        // With no firing or damage this frame, 0.25 seconds since the last damage still counts as
        // live, while 0.31 does not.
        return firingVisible || damagingThisFrame || sinceLastDamage <= DAMAGE_GRACE_SECONDS
    }

    private class FrameCache {
        var frameTime = Float.NaN
        val lines = IdentityHashMap<WeaponAPI, BeamLineUtil.BeamLine>()
    }
}
