// The plain in-memory host's projectile spec: its id and its behaviour's parameters (a JSON object, as in the data).
package standin;

import com.fs.starfarer.api.loading.BehaviorSpecAPI;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import org.json.JSONObject;

public class StandInProjectileSpec implements ProjectileSpecAPI {
    private final String id;
    /** Null for a projectile without a behaviour. */
    public JSONObject behaviorParams;

    public StandInProjectileSpec(String id, JSONObject behaviorParams) {
        this.id = id;
        this.behaviorParams = behaviorParams;
    }

    @Override public String getId() { return id; }

    @Override
    public BehaviorSpecAPI getBehaviorSpec() {
        if (behaviorParams == null) return null;
        return () -> behaviorParams;
    }
}
