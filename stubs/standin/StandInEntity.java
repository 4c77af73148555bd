// The plain in-memory host's campaign entity: a star, a planet or a fleet, in one location.
package standin;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.LocationAPI;

public class StandInEntity implements CampaignFleetAPI {
    private final String id;
    private LocationAPI location;

    public StandInEntity(String id, LocationAPI location) {
        this.id = id;
        this.location = location;
    }

    @Override public String getId() { return id; }
    @Override public LocationAPI getContainingLocation() { return location; }
    /** Moves the entity into another location, as a jump would. */
    public void setContainingLocation(LocationAPI value) { location = value; }
}
