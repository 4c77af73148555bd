// Stand-in for the host game's MarketAPI: the market a fleet is docked at (used as a type only).
package com.fs.starfarer.api.campaign.econ;

public interface MarketAPI {
}
