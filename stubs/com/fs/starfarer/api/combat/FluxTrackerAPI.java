// Stand-in for the host game's FluxTrackerAPI: soft and hard flux against a capacity.
package com.fs.starfarer.api.combat;

public interface FluxTrackerAPI {
    float getCurrFlux();
    void setCurrFlux(float flux);
    float getHardFlux();
    void setHardFlux(float flux);
    float getMaxFlux();
    float getFluxLevel();
    boolean increaseFlux(float amount, boolean hardFlux);
    void decreaseFlux(float amount);
    boolean isOverloaded();
    boolean isVenting();
    boolean isOverloadedOrVenting();
    float getTimeToVent();
    void ventFlux();
}
