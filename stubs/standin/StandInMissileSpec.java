// The plain in-memory host's missile spec: the missile's hull (size), top speed and damage.
package standin;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.loading.MissileSpecAPI;

public class StandInMissileSpec implements MissileSpecAPI {
    private final StandInHullSpec hullSpec;
    public float maxSpeed;
    public float damage;
    public DamageType damageType = DamageType.FRAGMENTATION;

    public StandInMissileSpec(String hullId, float collisionRadius, float maxSpeed, float damage) {
        // This hull spec holds only an id and a collision radius, unlike a hull spec loaded from
        // data.
        hullSpec = new StandInHullSpec(hullId);
        hullSpec.collisionRadius = collisionRadius;
        this.maxSpeed = maxSpeed;
        this.damage = damage;
    }

    @Override public ShipHullSpecAPI getHullSpec() { return hullSpec; }
}
