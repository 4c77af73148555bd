// The plain in-memory host's hull spec: what the game reads from its hull data.
package standin;

import com.fs.starfarer.api.combat.ShipHullSpecAPI;

public class StandInHullSpec implements ShipHullSpecAPI {
    public String hullId;
    public String baseHullId;
    public String hullName;
    public String spriteName;
    public float collisionRadius = 50f;
    public boolean phase;

    /**
     * Base hull id and name simply copy the hull id here; the game loads them from hull data.
     */
    public StandInHullSpec(String hullId) {
        this.hullId = hullId;
        this.baseHullId = hullId;
        this.hullName = hullId;
    }

    @Override public String getHullId() { return hullId; }
    @Override public String getBaseHullId() { return baseHullId; }
    @Override public String getHullName() { return hullName; }
    @Override public String getSpriteName() { return spriteName; }
    @Override public float getCollisionRadius() { return collisionRadius; }
    @Override public boolean isPhase() { return phase; }
}
