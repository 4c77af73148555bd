// The plain in-memory host's star system: a location with the hidden-on-map flag.
package standin;

import com.fs.starfarer.api.campaign.StarSystemAPI;

public class StandInLocation implements StarSystemAPI {
    private final String id;
    private Boolean doNotShowIntel;

    public StandInLocation(String id, Boolean hiddenOnMap) {
        this.id = id;
        this.doNotShowIntel = hiddenOnMap;
    }

    @Override public String getId() { return id; }
    @Override public Boolean getDoNotShowIntelFromThisLocationOnMap() { return doNotShowIntel; }
    @Override public void setDoNotShowIntelFromThisLocationOnMap(Boolean value) { doNotShowIntel = value; }
    @Override public String toString() { return id; }
}
