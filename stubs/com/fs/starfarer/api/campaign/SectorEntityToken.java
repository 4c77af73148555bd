// Stand-in for the host game's SectorEntityToken.
package com.fs.starfarer.api.campaign;

public interface SectorEntityToken {
    String getId();
    LocationAPI getContainingLocation();
}
