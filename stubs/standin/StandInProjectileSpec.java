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

    /** Speed, damage and size as the projectile's data gives them; the on-hit effect the game builds from it. */
    public float moveSpeed;
    public float damage;
    public com.fs.starfarer.api.combat.DamageType damageType = com.fs.starfarer.api.combat.DamageType.ENERGY;
    public float collisionRadius = 5f;
    public com.fs.starfarer.api.combat.OnHitEffectPlugin onHitEffect;

    /** The speed with the ship's projectile speed bonus for an energy weapon; the bare speed without stats. */
    @Override
    public float getMoveSpeed(com.fs.starfarer.api.combat.MutableShipStatsAPI stats, com.fs.starfarer.api.combat.WeaponAPI weapon) {
        if (stats == null || weapon == null || weapon.getType() != com.fs.starfarer.api.combat.WeaponAPI.WeaponType.ENERGY) return moveSpeed;
        return moveSpeed * stats.getEnergyProjectileSpeedMult().getModifiedValue();
    }
}
