// The plain in-memory host's flux tracker: soft and hard flux against the ship's flux capacity; venting.
package standin;

import com.fs.starfarer.api.combat.FluxTrackerAPI;

public class StandInFlux implements FluxTrackerAPI {
    private final StandInStats stats;
    private float curr;
    private float hard;
    private boolean venting;
    private float overloadLeft;

    public StandInFlux(StandInStats stats) { this.stats = stats; }

    @Override public float getCurrFlux() { return curr; }
    @Override public void setCurrFlux(float flux) { curr = Math.max(0f, Math.min(flux, getMaxFlux())); hard = Math.min(hard, curr); }
    @Override public float getHardFlux() { return hard; }
    @Override public void setHardFlux(float flux) { hard = Math.max(0f, Math.min(flux, getMaxFlux())); curr = Math.max(curr, hard); }
    @Override public float getMaxFlux() { return stats.fluxCapacity.getModifiedValue(); }
    @Override public float getFluxLevel() { return getMaxFlux() <= 0f ? 0f : curr / getMaxFlux(); }

    /** Adds flux; past the capacity the ship overloads for 3 s. */
    @Override
    public boolean increaseFlux(float amount, boolean hardFlux) {
        curr += amount;
        if (hardFlux) hard += amount;
        if (curr >= getMaxFlux()) {
            curr = getMaxFlux();
            overloadLeft = 3f;
        }
        hard = Math.min(hard, curr);
        return true;
    }

    /** Takes soft flux off first, then hard. */
    @Override
    public void decreaseFlux(float amount) {
        curr = Math.max(0f, curr - amount);
        hard = Math.min(hard, curr);
    }

    @Override public boolean isOverloaded() { return overloadLeft > 0f; }
    @Override public boolean isVenting() { return venting; }
    @Override public boolean isOverloadedOrVenting() { return venting || isOverloaded(); }
    @Override public float getTimeToVent() { return curr / ventRate(); }
    @Override public void ventFlux() { if (curr > 0f && !isOverloaded()) venting = true; }

    private float ventRate() { return Math.max(1f, stats.fluxDissipation.getModifiedValue() * 2f * stats.ventRateMult.getModifiedValue()); }

    /** One frame: a vent drains all flux at twice the dissipation; an overload counts down. */
    public void advance(float amount) {
        if (overloadLeft > 0f) overloadLeft -= amount;
        if (venting) {
            curr = Math.max(0f, curr - ventRate() * amount);
            hard = Math.min(hard, curr);
            if (curr <= 0f) venting = false;
        }
    }
}
