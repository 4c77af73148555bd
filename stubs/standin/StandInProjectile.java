// The plain in-memory host's projectile: flies straight, fades out past its range, lands on a ship it touches.
package standin;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import java.util.HashMap;
import java.util.Map;
import org.lwjgl.util.vector.Vector2f;

public class StandInProjectile implements DamagingProjectileAPI {
    private final String specId;
    public ShipAPI source;
    public WeaponAPI weapon;
    public StandInDamage damage;
    public final float baseDamage;
    public ProjectileSpecAPI spec;
    public OnHitEffectPlugin onHitEffect;
    public final Vector2f location = new Vector2f();
    public final Vector2f velocity = new Vector2f();
    public final Map<String, Object> customData = new HashMap<>();
    public float facing;
    public float angularVelocity;
    public float collisionRadius = 5f;
    public int owner;
    public CollisionClass collisionClass = CollisionClass.PROJECTILE_FF;
    public float mass = 1f;
    public float hitpoints = 100f;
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
        if (source != null) owner = source.getOwner();
    }

    @Override public Vector2f getLocation() { return location; }
    @Override public Vector2f getVelocity() { return velocity; }
    @Override public float getFacing() { return facing; }
    @Override public void setFacing(float value) { facing = value; }
    @Override public float getAngularVelocity() { return angularVelocity; }
    @Override public void setAngularVelocity(float value) { angularVelocity = value; }
    @Override public float getCollisionRadius() { return collisionRadius; }
    @Override public void setCollisionRadius(float value) { collisionRadius = value; }
    @Override public int getOwner() { return owner; }
    @Override public void setOwner(int value) { owner = value; }
    @Override public CollisionClass getCollisionClass() { return collisionClass; }
    @Override public void setCollisionClass(CollisionClass value) { collisionClass = value; }
    @Override public float getMass() { return mass; }
    @Override public void setMass(float value) { mass = value; }
    @Override public float getHitpoints() { return hitpoints; }
    @Override public void setHitpoints(float value) { hitpoints = value; }
    @Override public float getMaxHitpoints() { return hitpoints; }
    @Override public ShieldAPI getShield() { return null; }
    @Override public Map<String, Object> getCustomData() { return customData; }
    @Override public void setCustomData(String key, Object value) { customData.put(key, value); }
    @Override public void removeCustomData(String key) { customData.remove(key); }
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
    @Override public boolean isExpired() { return expired; }
    @Override public boolean isFading() { return fading; }
    @Override public boolean didDamage() { return didDamage; }
    @Override public float getElapsed() { return elapsed; }
    @Override public float getMoveSpeed() { return moveSpeed; }
    @Override public String toString() { return specId; }
    public com.fs.starfarer.api.loading.DamagingExplosionSpec explosionSpec;
    @Override public com.fs.starfarer.api.loading.DamagingExplosionSpec getExplosionSpecIfExplosion() { return explosionSpec; }
    @Override public com.fs.starfarer.api.combat.BoundsAPI getExactBounds() { return null; }
}
