// The plain in-memory host's hullmod spec: a hullmod's id and display name, as the game reads them from its data.
package standin;

import com.fs.starfarer.api.loading.HullModSpecAPI;

public class StandInHullModSpec implements HullModSpecAPI {
    public final String id;
    public final String displayName;

    public StandInHullModSpec(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    @Override public String getDisplayName() { return displayName; }
}
