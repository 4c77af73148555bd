// The plain in-memory host's bare combat entity: an asteroid, or the entity a layered rendering plugin rides on.
package standin;

import com.fs.starfarer.api.combat.BoundsAPI;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import java.util.HashMap;
import java.util.Map;
import org.lwjgl.util.vector.Vector2f;

public class StandInCombatEntity implements CombatEntityAPI {
    public final Vector2f location = new Vector2f();
    public final Vector2f velocity = new Vector2f();
    public final Map<String, Object> customData = new HashMap<>();
    public float facing;
    public float angularVelocity;
    public float collisionRadius;
    public int owner = 100;
    public CollisionClass collisionClass = CollisionClass.NONE;
    public float mass = 100f;
    public float hitpoints = 100f;
    public BoundsAPI exactBounds;

    /** An asteroid of the given radius at a point. */
    public static StandInCombatEntity asteroid(float x, float y, float radius) {
        StandInCombatEntity a = new StandInCombatEntity();
        a.location.set(x, y);
        a.collisionRadius = radius;
        a.collisionClass = CollisionClass.ASTEROID;
        return a;
    }

    @Override public Vector2f getLocation() { return location; }
    @Override public Vector2f getVelocity() { return velocity; }
    @Override public float getFacing() { return facing; }
    @Override public void setFacing(float value) { facing = value; }
    @Override public float getAngularVelocity() { return angularVelocity; }
    @Override public void setAngularVelocity(float value) { angularVelocity = value; }
    @Override public float getCollisionRadius() { return collisionRadius; }
    @Override public void setCollisionRadius(float value) { collisionRadius = value; }
    @Override public int getOwner() { return owner; }
    @Override public void setOwner(int value) { owner = value; }
    @Override public CollisionClass getCollisionClass() { return collisionClass; }
    @Override public void setCollisionClass(CollisionClass value) { collisionClass = value; }
    @Override public float getMass() { return mass; }
    @Override public void setMass(float value) { mass = value; }
    @Override public float getHitpoints() { return hitpoints; }
    @Override public void setHitpoints(float value) { hitpoints = value; }
    /**
     * Current hitpoints stand in for the maximum, so the maximum drops as damage lands, unlike the
     * game, where maximum hitpoints stay fixed.
     */
    @Override public float getMaxHitpoints() { return hitpoints; }
    @Override public ShieldAPI getShield() { return null; }
    @Override public Map<String, Object> getCustomData() { return customData; }
    @Override public void setCustomData(String key, Object value) { customData.put(key, value); }
    @Override public void removeCustomData(String key) { customData.remove(key); }
    @Override public BoundsAPI getExactBounds() { return exactBounds; }
}
