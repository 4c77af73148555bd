// Stand-in for the host game's ShieldAPI.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface ShieldAPI {
    enum ShieldType { NONE, FRONT, OMNI, PHASE }

    ShieldType getType();
    boolean isOn();
    boolean isOff();
    void toggleOn();
    void toggleOff();
    float getFacing();
    void forceFacing(float facing);
    float getActiveArc();
    float getArc();
    float getRadius();
    Vector2f getLocation();
    boolean isWithinArc(Vector2f point);
    float getFluxPerPointOfDamage();
}
