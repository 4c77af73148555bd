// Stand-in for the host game's CombatEntityAPI: anything with a place in combat.
package com.fs.starfarer.api.combat;

import java.util.Map;
import org.lwjgl.util.vector.Vector2f;

public interface CombatEntityAPI {
    Vector2f getLocation();
    Vector2f getVelocity();
    float getFacing();
    void setFacing(float facing);
    float getAngularVelocity();
    void setAngularVelocity(float angularVelocity);
    float getCollisionRadius();
    void setCollisionRadius(float radius);
    int getOwner();
    void setOwner(int owner);
    CollisionClass getCollisionClass();
    void setCollisionClass(CollisionClass collisionClass);
    float getMass();
    void setMass(float mass);
    float getHitpoints();
    void setHitpoints(float hitpoints);
    float getMaxHitpoints();
    ShieldAPI getShield();
    Map<String, Object> getCustomData();
    void setCustomData(String key, Object value);
    void removeCustomData(String key);
    BoundsAPI getExactBounds();
}
