// The plain in-memory host's projectile spec: speed, damage, size and the on-hit effect named in its data.
package standin;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;

public class StandInProjectileSpec implements ProjectileSpecAPI {
    private final String id;
    public float moveSpeed;
    public float damage;
    public DamageType damageType;
    public float collisionRadius = 5f;
    /** Built by the game from the class named in the projectile's data. */
    public OnHitEffectPlugin onHitEffect;

    public StandInProjectileSpec(String id, float moveSpeed, float damage, DamageType damageType) {
        this.id = id;
        this.moveSpeed = moveSpeed;
        this.damage = damage;
        this.damageType = damageType;
    }

    @Override public String getId() { return id; }

    /** The speed with the ship's projectile speed bonus for an energy weapon; the bare speed without stats. */
    @Override
    public float getMoveSpeed(MutableShipStatsAPI stats, WeaponAPI weapon) {
        if (stats == null || weapon == null || weapon.getType() != WeaponAPI.WeaponType.ENERGY) return moveSpeed;
        return moveSpeed * stats.getEnergyProjectileSpeedMult().getModifiedValue();
    }
}
