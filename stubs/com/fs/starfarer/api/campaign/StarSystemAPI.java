// Stand-in for the host game's StarSystemAPI.
package com.fs.starfarer.api.campaign;

public interface StarSystemAPI extends LocationAPI {
    Boolean getDoNotShowIntelFromThisLocationOnMap();
    void setDoNotShowIntelFromThisLocationOnMap(Boolean value);
}
