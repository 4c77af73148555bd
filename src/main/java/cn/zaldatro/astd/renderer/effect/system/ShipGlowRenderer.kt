package cn.zaldatro.astd.renderer.effect.system

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.ShipAPI

/** Ship glow overlays: a hull's glow is its sprite with `_glow` before the extension, when the game has loaded it. */
object ShipGlowRenderer {
    fun overlayPathFor(ship: ShipAPI): String? {
        val sprite = ship.hullSpec?.spriteName ?: return null
        val dot = sprite.lastIndexOf('.')
        val path = if (dot < 0) "${sprite}_glow" else sprite.substring(0, dot) + "_glow" + sprite.substring(dot)
        val textureId = Global.getSettings().getSprite(path)?.textureId ?: 0
        return path.takeIf { textureId != 0 }
    }
}
