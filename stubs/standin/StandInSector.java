// The plain in-memory host's sector: entities by id, a player fleet, the listener manager and the sector's scripts.
package standin;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInSector implements SectorAPI {
    public final Map<String, SectorEntityToken> entities = new HashMap<>();
    public final List<EveryFrameScript> scripts = new ArrayList<>();
    public final List<Object> listeners = new ArrayList<>();
    public boolean paused;
    private final CampaignFleetAPI playerFleet;

    public StandInSector(CampaignFleetAPI playerFleet) {
        this.playerFleet = playerFleet;
    }

    public void addEntity(SectorEntityToken entity) { entities.put(entity.getId(), entity); }

    @Override public CampaignFleetAPI getPlayerFleet() { return playerFleet; }
    @Override public SectorEntityToken getEntityById(String id) { return entities.get(id); }
    @Override public void addTransientScript(EveryFrameScript script) { scripts.add(script); }

    @Override
    public ListenerManagerAPI getListenerManager() {
        return new ListenerManagerAPI() {
            // The transient flag is ignored and every listener goes into one list, whereas the
            // game keeps transient listeners out of the save.
            @Override public void addListener(Object listener, boolean isTransient) { listeners.add(listener); }

            @Override
            public <T> List<T> getListeners(Class<T> type) {
                List<T> out = new ArrayList<>();
                for (Object listener : listeners) if (type.isInstance(listener)) out.add(type.cast(listener));
                return out;
            }
        };
    }

    /** One campaign frame: each script that is not done advances, unless paused and not run while paused. */
    public void advance(float amount) {
        // Walks a copy of the list, so a script may add or remove scripts mid-frame without
        // breaking the loop.
        for (EveryFrameScript script : new ArrayList<>(scripts)) {
            if (paused && !script.runWhilePaused()) continue;
            if (script.isDone()) {
                scripts.remove(script);
                continue;
            }
            script.advance(amount);
        }
    }
}
