// The plain in-memory host's projectile: flies straight, fades out past its range, lands on a ship it touches.
package standin;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;

public class StandInProjectile extends StandInCombatEntity implements DamagingProjectileAPI {
    private final String specId;
    public ShipAPI source;
    public WeaponAPI weapon;
    public StandInDamage damage;
    public final float baseDamage;
    public ProjectileSpecAPI spec;
    public OnHitEffectPlugin onHitEffect;
    public float range = 1000f;
    public float moveSpeed;
    public float elapsed;
    public boolean expired;
    public boolean fading;
    public boolean didDamage;

    public StandInProjectile(String specId, ShipAPI source, WeaponAPI weapon, float damage, DamageType type) {
        this.specId = specId;
        this.source = source;
        this.weapon = weapon;
        this.damage = new StandInDamage(damage, type, false, false);
        this.baseDamage = damage;
        // Radius 5 and mass 1 are fixed here rather than taken from the projectile's spec as in
        // the game.
        collisionRadius = 5f;
        owner = source != null ? source.getOwner() : 0;
        collisionClass = CollisionClass.PROJECTILE_FF;
        mass = 1f;
    }

    @Override public float getDamageAmount() { return damage.getDamage(); }
    @Override public void setDamageAmount(float value) { damage.setDamage(value); }
    @Override public float getBaseDamageAmount() { return baseDamage; }
    @Override public DamageAPI getDamage() { return damage; }
    @Override public DamageType getDamageType() { return damage.getType(); }
    @Override public ShipAPI getSource() { return source; }
    @Override public void setSource(ShipAPI value) { source = value; }
    @Override public WeaponAPI getWeapon() { return weapon; }
    @Override public String getProjectileSpecId() { return specId; }
    @Override public ProjectileSpecAPI getProjectileSpec() { return spec; }
    /**
     * Expired, fading and didDamage are plain fields that nothing here updates; in the game the
     * engine sets them as the shot flies and hits.
     */
    @Override public boolean isExpired() { return expired; }
    @Override public boolean isFading() { return fading; }
    @Override public boolean didDamage() { return didDamage; }
    @Override public float getElapsed() { return elapsed; }
    @Override public float getMoveSpeed() { return moveSpeed; }
    @Override public String toString() { return specId; }
    public com.fs.starfarer.api.loading.DamagingExplosionSpec explosionSpec;
    @Override public com.fs.starfarer.api.loading.DamagingExplosionSpec getExplosionSpecIfExplosion() { return explosionSpec; }
}
