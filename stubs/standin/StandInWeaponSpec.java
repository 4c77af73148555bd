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

    public StandInWeaponSpec(String weaponId) { this.weaponId = weaponId; }

    @Override public String getWeaponId() { return weaponId; }
    @Override public EnumSet<WeaponAPI.AIHints> getAIHints() { return aiHints; }
    @Override public DerivedWeaponStatsAPI getDerivedStats() { return derived; }
}
