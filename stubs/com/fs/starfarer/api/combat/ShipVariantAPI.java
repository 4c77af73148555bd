// Stand-in for the host game's ShipVariantAPI: a ship's loadout, with its hullmods.
package com.fs.starfarer.api.combat;

import java.util.Collection;

public interface ShipVariantAPI {
    String getHullVariantId();
    ShipHullSpecAPI getHullSpec();
    boolean hasHullMod(String id);
    void addMod(String id);
    void removeMod(String id);
    Collection<String> getHullMods();
}
