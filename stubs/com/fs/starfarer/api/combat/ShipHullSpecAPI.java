// Stand-in for the host game's ShipHullSpecAPI.
package com.fs.starfarer.api.combat;

public interface ShipHullSpecAPI {
    String getHullId();
    String getBaseHullId();
    String getHullName();
    String getSpriteName();
    float getCollisionRadius();
    boolean isPhase();
}
