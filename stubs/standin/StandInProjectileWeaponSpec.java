// The plain in-memory host's projectile weapon spec: refire delay and burst, as the game loads them; a weapon can
// take its own copy (ensureClonedSpec).
package standin;

import com.fs.starfarer.api.loading.ProjectileWeaponSpecAPI;

public class StandInProjectileWeaponSpec extends StandInWeaponSpec implements ProjectileWeaponSpecAPI {
    public float refireDelay;
    public int burstSize = 1;
    public float burstDelay;

    public StandInProjectileWeaponSpec(String weaponId, float refireDelay, int burstSize, float burstDelay) {
        super(weaponId);
        this.refireDelay = refireDelay;
        this.burstSize = burstSize;
        this.burstDelay = burstDelay;
    }

    /**
     * This builds a new object with the same id, refire, burst and custom texts, so changing its
     * refire delay leaves this spec as it was.
     */
    public StandInProjectileWeaponSpec copy() {
        StandInProjectileWeaponSpec c = new StandInProjectileWeaponSpec(getWeaponId(), refireDelay, burstSize, burstDelay);
        c.setCustomPrimary(getCustomPrimary()); c.setCustomPrimaryHL(getCustomPrimaryHL());
        c.setCustomAncillary(getCustomAncillary()); c.setCustomAncillaryHL(getCustomAncillaryHL());
        return c;
    }

    @Override public float getRefireDelay() { return refireDelay; }
    @Override public void setRefireDelay(float value) { refireDelay = value; }
    @Override public int getBurstSize() { return burstSize; }
    @Override public float getBurstDelay() { return burstDelay; }
}
