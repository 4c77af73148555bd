// Stand-in for the host game's BaseShipSystemScript: plain defaults of a stats script.
package com.fs.starfarer.api.impl.combat;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

public class BaseShipSystemScript implements ShipSystemStatsScript {
    @Override public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) { }
    @Override public void unapply(MutableShipStatsAPI stats, String id) { }
    @Override public StatusData getStatusData(int index, State state, float effectLevel) { return null; }
    @Override public boolean isUsable(ShipSystemAPI system, ShipAPI ship) { return true; }
}
