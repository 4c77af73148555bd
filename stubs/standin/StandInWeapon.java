// The plain in-memory host's mounted weapon: spec, damage, range, ammo and refire timing.
package standin;

import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import org.lwjgl.util.vector.Vector2f;

public class StandInWeapon implements WeaponAPI {
    private final String id;
    private final ShipAPI ship;
    public WeaponSpecAPI spec;
    public WeaponType type;
    public String displayName;
    public StandInDamage damage;
    public final Vector2f location = new Vector2f();
    public float currAngle;
    public float arc = 360f;
    public float range = 600f;
    public boolean firing;
    public boolean beam;
    public boolean burstBeam;
    public boolean decorative;
    public boolean disabled;
    public boolean permanentlyDisabled;
    public int ammo = -1;
    public int maxAmmo = -1;
    public float cooldown = 1f;
    public float cooldownRemaining;
    public float refireDelay = 1f;
    public boolean clonedSpec;
    public boolean forceNoFireOneFrame;

    public StandInWeapon(String id, ShipAPI ship, WeaponType type, float damage, DamageType damageType) {
        this.id = id;
        this.ship = ship;
        this.type = type;
        this.displayName = id;
        this.damage = new StandInDamage(damage, damageType, false, false);
        if (ship != null) location.set(ship.getLocation());
    }

    @Override public String getId() { return id; }
    @Override public String getDisplayName() { return displayName; }
    @Override public ShipAPI getShip() { return ship; }
    @Override public WeaponType getType() { return type; }
    @Override public WeaponSpecAPI getSpec() { return spec; }
    @Override public DamageAPI getDamage() { return damage; }
    @Override public Vector2f getLocation() { return location; }
    @Override public float getCurrAngle() { return currAngle; }
    @Override public void setCurrAngle(float value) { currAngle = value; }
    @Override public float getArc() { return arc; }
    @Override public float getRange() { return range; }
    @Override public boolean isFiring() { return firing; }
    @Override public boolean isBeam() { return beam; }
    @Override public boolean isBurstBeam() { return burstBeam; }
    @Override public boolean isDecorative() { return decorative; }
    @Override public boolean isDisabled() { return disabled; }
    @Override public boolean isPermanentlyDisabled() { return permanentlyDisabled; }
    @Override public boolean usesAmmo() { return maxAmmo >= 0; }
    @Override public int getAmmo() { return ammo; }
    @Override public void setAmmo(int value) { ammo = value; }
    @Override public int getMaxAmmo() { return maxAmmo; }
    @Override public float getCooldown() { return cooldown; }
    @Override public float getCooldownRemaining() { return cooldownRemaining; }
    @Override public void setRemainingCooldownTo(float value) { cooldownRemaining = value; }
    @Override public float getRefireDelay() { return refireDelay; }
    @Override public void setRefireDelay(float value) { refireDelay = value; }
    @Override public void ensureClonedSpec() { clonedSpec = true; }
    @Override public void setForceNoFireOneFrame(boolean value) { forceNoFireOneFrame = value; }

    /** Built by the game from the class named in the weapon's data. */
    public com.fs.starfarer.api.combat.OnFireEffectPlugin onFireEffect;
}
