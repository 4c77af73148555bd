// The plain in-memory host's shield: an arc around the ship, on or off, facing a world angle.
package standin;

import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import org.lwjgl.util.vector.Vector2f;

public class StandInShield implements ShieldAPI {
    private final ShipAPI ship;
    private final ShieldType type;
    private final float arc;
    private float facing;
    private boolean on;
    public float fluxPerPointOfDamage = 1f;

    public StandInShield(ShipAPI ship, ShieldType type, float arc) {
        this.ship = ship;
        this.type = type;
        this.arc = arc;
    }

    @Override public ShieldType getType() { return type; }
    @Override public boolean isOn() { return on; }
    @Override public boolean isOff() { return !on; }
    @Override public void toggleOn() { on = true; }
    @Override public void toggleOff() { on = false; }
    @Override public float getFacing() { return facing; }
    @Override public void forceFacing(float value) { facing = value; }
    @Override public float getActiveArc() { return on ? arc : 0f; }
    @Override public float getArc() { return arc; }
    @Override public float getRadius() { return ship.getCollisionRadius(); }
    @Override public Vector2f getLocation() { return ship.getLocation(); }
    @Override public float getFluxPerPointOfDamage() { return fluxPerPointOfDamage; }

    /** True when the direction from the shield's centre to the point lies inside the active arc. */
    @Override
    public boolean isWithinArc(Vector2f point) {
        if (!on) return false;
        float angle = (float) Math.toDegrees(Math.atan2(point.y - getLocation().y, point.x - getLocation().x));
        float delta = ((angle - facing) % 360f + 540f) % 360f - 180f;
        return Math.abs(delta) <= getActiveArc() / 2f;
    }
}
