// Stand-in for the host game's MissileSpecAPI: a missile weapon's projectile data.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.ShipHullSpecAPI;

public interface MissileSpecAPI {
    ShipHullSpecAPI getHullSpec();
}
