// Stand-in for the host game's ShipAPI.
package com.fs.starfarer.api.combat;

import java.util.List;

public interface ShipAPI extends CombatEntityAPI {
    enum HullSize { DEFAULT, FIGHTER, FRIGATE, DESTROYER, CRUISER, CAPITAL_SHIP }

    String getId();
    String getName();
    boolean isAlive();
    boolean isHulk();
    boolean isFighter();
    boolean isDrone();
    boolean isStation();
    boolean isStationModule();
    boolean isPhased();
    boolean isRetreating();
    boolean isDefenseDisabled();
    HullSize getHullSize();
    ShipHullSpecAPI getHullSpec();
    ShipVariantAPI getVariant();
    MutableShipStatsAPI getMutableStats();
    FluxTrackerAPI getFluxTracker();
    float getFluxLevel();
    float getHardFluxLevel();
    float getHullLevel();
    float getMaxFlux();
    float getMaxSpeed();
    ShipSystemAPI getSystem();
    ShipSystemAPI getPhaseCloak();
    ShipAPI getShipTarget();
    void setShipTarget(ShipAPI target);
    ShipAPI getParentStation();
    ShipwideAIFlags getAIFlags();
    void giveCommand(ShipCommand command, Object param, int groupNumber);
    void blockCommandForOneFrame(ShipCommand command);
    void useSystem();
    List<WeaponAPI> getAllWeapons();
    ShipEngineControllerAPI getEngineController();
    void addListener(Object listener);
    void removeListener(Object listener);
    boolean hasListenerOfClass(Class<?> type);
    <T> List<T> getListeners(Class<T> type);
    com.fs.starfarer.api.graphics.SpriteAPI getSpriteAPI();
    void setJitter(Object source, java.awt.Color color, float intensity, int copies, float minRange, float range);
    void setJitterUnder(Object source, java.awt.Color color, float intensity, int copies, float minRange, float range);
    void setJitterShields(boolean jitterShields);
    boolean isJitterShields();
    CombatEngineLayers getLayer();
    List<WeaponGroupAPI> getWeaponGroupsCopy();
    WeaponGroupAPI getSelectedGroupAPI();
    boolean isTargetable();
}
