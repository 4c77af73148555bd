// Stand-in for the host game's ShipEngineControllerAPI.
package com.fs.starfarer.api.combat;

import java.util.List;

public interface ShipEngineControllerAPI {
    interface ShipEngineAPI {
        boolean isDisabled();
    }

    boolean isFlamedOut();
    List<ShipEngineAPI> getShipEngines();
}
