// The plain in-memory host's weapon spec: what the game loads for one weapon from its data.
package standin;

import com.fs.starfarer.api.loading.WeaponSpecAPI;

public class StandInWeaponSpec implements WeaponSpecAPI {
    private final String weaponId;
    private String customPrimary;
    private String customPrimaryHL;
    private String customAncillary;
    private String customAncillaryHL;

    public StandInWeaponSpec(String weaponId) { this.weaponId = weaponId; }

    @Override public String getWeaponId() { return weaponId; }
    @Override public String getCustomPrimary() { return customPrimary; }
    @Override public void setCustomPrimary(String text) { customPrimary = text; }
    @Override public String getCustomPrimaryHL() { return customPrimaryHL; }
    @Override public void setCustomPrimaryHL(String highlights) { customPrimaryHL = highlights; }
    @Override public String getCustomAncillary() { return customAncillary; }
    @Override public void setCustomAncillary(String text) { customAncillary = text; }
    @Override public String getCustomAncillaryHL() { return customAncillaryHL; }
    @Override public void setCustomAncillaryHL(String highlights) { customAncillaryHL = highlights; }

    /** Burst damage and damage per second, as the host derives them from the weapon's data. */
    public static class Derived implements com.fs.starfarer.api.loading.DerivedWeaponStatsAPI {
        /**
         * Both values stay 0 until a caller sets them, and nothing here derives them from the
         * range or projectile spec, unlike the game, which computes them from the weapon's loaded
         * data.
         */
        public float burstDamage;
        public float dps;

        @Override public float getBurstDamage() { return burstDamage; }
        @Override public float getDps() { return dps; }
    }

    public final java.util.EnumSet<com.fs.starfarer.api.combat.WeaponAPI.AIHints> aiHints =
            java.util.EnumSet.noneOf(com.fs.starfarer.api.combat.WeaponAPI.AIHints.class);
    public final Derived derived = new Derived();

    @Override public java.util.EnumSet<com.fs.starfarer.api.combat.WeaponAPI.AIHints> getAIHints() { return aiHints; }
    @Override public com.fs.starfarer.api.loading.DerivedWeaponStatsAPI getDerivedStats() { return derived; }

    /** The weapon's base range. */
    public float maxRange;

    @Override public float getMaxRange() { return maxRange; }
    @Override public void setMaxRange(float range) { maxRange = range; }

    /** A StandInProjectileSpec, or a StandInMissileSpec for a missile weapon. */
    public Object projectileSpec;

    @Override public Object getProjectileSpec() { return projectileSpec; }
}
