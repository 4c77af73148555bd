/*
 * Exposes a ship as a StarfallWingBody with a fixed radius; location and velocity are read from
 * the ship on each access.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import com.fs.starfarer.api.combat.ShipAPI
import org.lwjgl.util.vector.Vector2f

class StarfallWingShipBody(
	private val ship: ShipAPI,
	override val radius: Float
) : StarfallWingBody {
	override val location: Vector2f get() = ship.location
	override val velocity: Vector2f get() = ship.velocity
}
