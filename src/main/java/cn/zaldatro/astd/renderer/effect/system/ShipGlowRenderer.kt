package cn.zaldatro.astd.renderer.effect.system

import com.fs.starfarer.api.combat.ShipAPI

/**
 * The glow overlay of the mod's hulls: a second sprite beside the hull sprite, named after it with a
 * "_glow" suffix (graphics/ships/astd_xc_001.png -> graphics/ships/astd_xc_001_glow.png).
 */
object ShipGlowRenderer {
    private const val GLOW_SUFFIX = "_glow"

    /** The glow sprite path of the ship's hull, or null for a hull that is not the mod's or has no sprite. */
    fun overlayPathFor(ship: ShipAPI): String? {
        val spec = ship.hullSpec ?: return null
        if (!spec.hullId.startsWith("astd_")) return null
        val sprite = spec.spriteName ?: return null
        val dot = sprite.lastIndexOf('.')
        if (dot <= sprite.lastIndexOf('/')) return sprite + GLOW_SUFFIX
        return sprite.substring(0, dot) + GLOW_SUFFIX + sprite.substring(dot)
    }
}
