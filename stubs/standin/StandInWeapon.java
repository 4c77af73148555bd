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
    /**
     * The base range is a plain field here, 600 unless set, whereas the game takes it from the
     * weapon spec.
     */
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
    @Override public float getRange() { return rangeWithModifiers(); }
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
    @Override public void setRefireDelay(float value) { refireDelay = value; cooldownRemaining = Math.min(cooldownRemaining, value); }
    @Override public void ensureClonedSpec() { if (!clonedSpec) spec = cloneOf(spec); clonedSpec = true; }
    @Override public void setForceNoFireOneFrame(boolean value) { forceNoFireOneFrame = value; }
    /** The host's weapon clock, set by whoever plays the host: in a burst, burst time left, beam charge. */
    public boolean inBurst;
    public float burstFireTimeRemaining;
    public float chargeLevel;
    @Override public boolean isInBurst() { return inBurst; }
    @Override public float getBurstFireTimeRemaining() { return burstFireTimeRemaining; }
    @Override public float getChargeLevel() { return chargeLevel; }

    /** The weapon's own copy of a stand-in spec, as the host clones it. */
    private static WeaponSpecAPI cloneOf(WeaponSpecAPI spec) {
        if (spec instanceof StandInProjectileWeaponSpec) return ((StandInProjectileWeaponSpec) spec).copy();
        if (spec instanceof StandInBeamWeaponSpec) return ((StandInBeamWeaponSpec) spec).copy();
        // Any other spec is returned unchanged, so the weapon keeps sharing it, unlike the game,
        // which gives the weapon its own copy.
        return spec;
    }

    /** The weapon's every-frame effect, as its data names it; the engine advances it each frame. */
    public com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin everyFrameEffect;

    /** The base range with the ship's range modifiers, as the host applies them: percent and mult, then flat. */
    private float rangeWithModifiers() {
        if (ship == null) return range;
        float percent = 0f, mult = 1f, flat = 0f;
        for (com.fs.starfarer.api.combat.listeners.WeaponRangeModifier m
                : ship.getListeners(com.fs.starfarer.api.combat.listeners.WeaponRangeModifier.class)) {
            percent += m.getWeaponRangePercentMod(ship, this);
            mult *= m.getWeaponRangeMultMod(ship, this);
            flat += m.getWeaponRangeFlatMod(ship, this);
        }
        // Only range-modifier listeners are applied; in the game the range also grows with the
        // ship's ballistic and energy weapon range bonuses.
        return range * (1f + percent / 100f) * mult + flat;
    }
    public StandInWeaponSlot slot = new StandInWeaponSlot();
    @Override public com.fs.starfarer.api.loading.DerivedWeaponStatsAPI getDerivedStats() { return spec == null ? null : spec.getDerivedStats(); }
    @Override public com.fs.starfarer.api.combat.WeaponSlotAPI getSlot() { return slot; }

    public final java.util.List<com.fs.starfarer.api.combat.BeamAPI> beams = new java.util.ArrayList<>();
    /** Fire point 0, in the world; the weapon's location when unset. */
    public Vector2f firePoint;

    @Override public java.util.List<com.fs.starfarer.api.combat.BeamAPI> getBeams() { return beams; }
    /**
     * The index is ignored, so every barrel shares one point, unlike the game, where each barrel
     * has its own fire point.
     */
    @Override public Vector2f getFirePoint(int index) { return firePoint != null ? firePoint : location; }

    /** Built by the game from the class named in the weapon's data. */
    public com.fs.starfarer.api.combat.OnFireEffectPlugin onFireEffect;
}
