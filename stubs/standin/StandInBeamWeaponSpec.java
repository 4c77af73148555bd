// The plain in-memory host's beam weapon spec: charge-up, burst, charge-down and burst cooldown, as the game loads
// them; a weapon can take its own copy (ensureClonedSpec).
package standin;

import com.fs.starfarer.api.loading.BeamWeaponSpecAPI;

public class StandInBeamWeaponSpec extends StandInWeaponSpec implements BeamWeaponSpecAPI {
    public boolean burstBeam = true;
    public float chargeupTime;
    public float burstDuration;
    public float chargedownTime;
    public float burstCooldown;
    public boolean skipIdleFrame;

    public StandInBeamWeaponSpec(String weaponId, float chargeupTime, float burstDuration, float chargedownTime,
                                 float burstCooldown) {
        super(weaponId);
        this.chargeupTime = chargeupTime;
        this.burstDuration = burstDuration;
        this.chargedownTime = chargedownTime;
        this.burstCooldown = burstCooldown;
    }

    /**
     * The copy takes the four beam timings, both flags and the four custom texts.
     */
    public StandInBeamWeaponSpec copy() {
        StandInBeamWeaponSpec c = new StandInBeamWeaponSpec(getWeaponId(), chargeupTime, burstDuration, chargedownTime, burstCooldown);
        c.burstBeam = burstBeam;
        c.skipIdleFrame = skipIdleFrame;
        c.setCustomPrimary(getCustomPrimary()); c.setCustomPrimaryHL(getCustomPrimaryHL());
        c.setCustomAncillary(getCustomAncillary()); c.setCustomAncillaryHL(getCustomAncillaryHL());
        return c;
    }

    @Override public boolean isBurstBeam() { return burstBeam; }
    @Override public float getBurstDuration() { return burstDuration; }
    @Override public float getChargeupTime() { return chargeupTime; }
    @Override public float getChargedownTime() { return chargedownTime; }
    @Override public void setChargedownTime(float value) { chargedownTime = value; }
    @Override public float getBurstCooldown() { return burstCooldown; }
    @Override public void setBurstCooldown(float value) { burstCooldown = value; }
    @Override public boolean isSkipIdleFrameIfZeroBurstDelay() { return skipIdleFrame; }
}
