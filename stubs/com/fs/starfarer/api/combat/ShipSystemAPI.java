// Stand-in for the host game's ShipSystemAPI (also the phase cloak).
package com.fs.starfarer.api.combat;

public interface ShipSystemAPI {
    enum SystemState { IDLE, IN, ACTIVE, OUT, COOLDOWN }

    String getId();
    SystemState getState();
    boolean isOn();
    boolean isActive();
    boolean isChargeup();
    boolean isChargedown();
    boolean isCoolingDown();
    float getEffectLevel();
    boolean canBeActivated();
    float getCooldownRemaining();
    float getCooldown();
    float getChargeUpDur();
    float getChargeActiveDur();
    float getChargeDownDur();
    int getAmmo();
    void setAmmo(int ammo);
    int getMaxAmmo();
    void deactivate();
}
