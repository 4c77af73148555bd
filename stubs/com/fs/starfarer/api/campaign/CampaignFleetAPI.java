// Stand-in for the host game's CampaignFleetAPI.
package com.fs.starfarer.api.campaign;

public interface CampaignFleetAPI extends SectorEntityToken {
}
