// Stand-in for the host game's SectorAPI.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;

public interface SectorAPI {
    CampaignFleetAPI getPlayerFleet();
    SectorEntityToken getEntityById(String id);
    ListenerManagerAPI getListenerManager();
    void addTransientScript(EveryFrameScript script);
}
