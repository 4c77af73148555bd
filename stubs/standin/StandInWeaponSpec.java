// The plain in-memory host's weapon spec: id, AI hints and the figures derived from the weapon's data.
package standin;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.DerivedWeaponStatsAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import java.util.EnumSet;

public class StandInWeaponSpec implements WeaponSpecAPI {
    /** Burst damage and damage per second, as the host derives them. */
    public static class Derived implements DerivedWeaponStatsAPI {
        public float burstDamage;
        public float dps;

        @Override public float getBurstDamage() { return burstDamage; }
        @Override public float getDps() { return dps; }
    }

    private final String weaponId;
    public final EnumSet<WeaponAPI.AIHints> aiHints = EnumSet.noneOf(WeaponAPI.AIHints.class);
    public final Derived derived = new Derived();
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
    @Override public EnumSet<WeaponAPI.AIHints> getAIHints() { return aiHints; }
    @Override public DerivedWeaponStatsAPI getDerivedStats() { return derived; }
    @Override public String getCustomPrimary() { return customPrimary; }
    @Override public void setCustomPrimary(String text) { customPrimary = text; }
    @Override public String getCustomPrimaryHL() { return customPrimaryHL; }
    @Override public void setCustomPrimaryHL(String highlights) { customPrimaryHL = highlights; }
    @Override public String getCustomAncillary() { return customAncillary; }
    @Override public void setCustomAncillary(String text) { customAncillary = text; }
    @Override public String getCustomAncillaryHL() { return customAncillaryHL; }
    @Override public void setCustomAncillaryHL(String highlights) { customAncillaryHL = highlights; }
}
