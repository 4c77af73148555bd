// Stand-in for the host game's ShipEngineControllerAPI.
package com.fs.starfarer.api.combat;

import java.util.List;

public interface ShipEngineControllerAPI {
    interface ShipEngineAPI {
        boolean isDisabled();
        boolean isPermanentlyDisabled();
        org.lwjgl.util.vector.Vector2f getLocation();
    }

    boolean isFlamedOut();
    List<ShipEngineAPI> getShipEngines();
    boolean isAccelerating();
    boolean isAcceleratingBackwards();
    boolean isDecelerating();
    void extendFlame(Object source, float extendLengthFraction, float extendWidthFraction, float extendGlowFraction);
    void fadeToOtherColor(Object source, java.awt.Color color, java.awt.Color contrailColor, float effectLevel, float maxBlend);
    ColorShifterAPI getFlameColorShifter();
}
