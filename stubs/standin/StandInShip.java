// The plain in-memory host's ship: hull, stats, flux, shield, system, phase cloak, weapons, listeners, hullmods.
package standin;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.FluxTrackerAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInShip extends StandInCombatEntity implements ShipAPI {
    private final String id;
    private final HullSize hullSize;
    private final ShipVariantAPI variant;
    public final StandInStats stats = new StandInStats();
    public final StandInFlux flux = new StandInFlux(stats);
    public final ShipwideAIFlags aiFlags = new ShipwideAIFlags();
    public final List<Object> listeners = new ArrayList<>();
    public final List<WeaponAPI> weapons = new ArrayList<>();
    /** The hullmod scripts by id, as the game instantiates them from the variant's hullmod data. */
    public final Map<String, BaseHullMod> hullmods = new LinkedHashMap<>();
    /** Every command given, in order, for the example to print. */
    public final List<ShipCommand> commandsGiven = new ArrayList<>();
    /**
     * Nothing here ever clears this set, so a blocked command stays blocked for good, while the
     * game lifts the block after one frame.
     */
    public final Set<ShipCommand> blocked = EnumSet.noneOf(ShipCommand.class);
    public String name;
    public float maxHitpoints = 5000f;
    public float armorRating;
    public boolean alive = true;
    public boolean hulk;
    public boolean fighter;
    public boolean drone;
    public boolean station;
    public boolean stationModule;
    public boolean retreating;
    public boolean defenseDisabled;
    public StandInShield shield;
    public StandInSystem system;
    public StandInSystem phaseCloak;
    public ShipSystemAIScript systemAI;
    public ShipAPI shipTarget;
    public ShipAPI parentStation;

    public StandInShip(String id, HullSize hullSize, ShipVariantAPI variant, int owner) {
        this.id = id;
        this.name = id;
        this.hullSize = hullSize;
        this.variant = variant;
        this.owner = owner;
        this.collisionClass = CollisionClass.SHIP;
        this.mass = 1000f;
        // Mass and hitpoints (and maxHitpoints) start as fixed values here, whereas the game takes
        // a ship's hitpoints and mass from its hull spec.
        this.hitpoints = 5000f;
        this.collisionRadius = variant.getHullSpec().getCollisionRadius();
        stats.entity = this;
        stats.variant = variant;
    }

    @Override public String getId() { return id; }
    @Override public String getName() { return name; }
    @Override public float getMaxHitpoints() { return maxHitpoints; }
    @Override public ShieldAPI getShield() { return shield; }
    @Override public boolean isAlive() { return alive; }
    @Override public boolean isHulk() { return hulk; }
    @Override public boolean isFighter() { return fighter; }
    @Override public boolean isDrone() { return drone; }
    @Override public boolean isStation() { return station; }
    @Override public boolean isStationModule() { return stationModule; }
    @Override public boolean isPhased() { return phaseCloak != null && phaseCloak.isActive(); }
    @Override public boolean isRetreating() { return retreating; }
    @Override public boolean isDefenseDisabled() { return defenseDisabled; }
    @Override public HullSize getHullSize() { return hullSize; }
    @Override public ShipHullSpecAPI getHullSpec() { return variant.getHullSpec(); }
    @Override public ShipVariantAPI getVariant() { return variant; }
    @Override public MutableShipStatsAPI getMutableStats() { return stats; }
    @Override public FluxTrackerAPI getFluxTracker() { return flux; }
    @Override public float getFluxLevel() { return flux.getFluxLevel(); }
    @Override public float getHardFluxLevel() { return flux.getMaxFlux() <= 0f ? 0f : flux.getHardFlux() / flux.getMaxFlux(); }
    @Override public float getHullLevel() { return maxHitpoints <= 0f ? 0f : hitpoints / maxHitpoints; }
    @Override public float getMaxFlux() { return flux.getMaxFlux(); }
    @Override public float getMaxSpeed() { return stats.maxSpeed.getModifiedValue(); }
    @Override public ShipSystemAPI getSystem() { return system; }
    @Override public ShipSystemAPI getPhaseCloak() { return phaseCloak; }
    @Override public ShipAPI getShipTarget() { return shipTarget; }
    @Override public void setShipTarget(ShipAPI target) { shipTarget = target; }
    @Override public ShipAPI getParentStation() { return parentStation; }
    @Override public ShipwideAIFlags getAIFlags() { return aiFlags; }
    @Override public List<WeaponAPI> getAllWeapons() { return weapons; }
    @Override public void blockCommandForOneFrame(ShipCommand command) { blocked.add(command); }
    @Override public void useSystem() { if (system != null) system.activate(); }

    /** Carries out a command: the toggle turns the phase cloak (or else the shield), vent and system as the host. */
    @Override
    public void giveCommand(ShipCommand command, Object param, int groupNumber) {
        if (blocked.contains(command)) return;
        commandsGiven.add(command);
        switch (command) {
            case TOGGLE_SHIELD_OR_PHASE_CLOAK:
                if (phaseCloak != null) {
                    if (phaseCloak.isOn()) phaseCloak.deactivate(); else phaseCloak.activate();
                } else if (shield != null) {
                    if (shield.isOn()) shield.toggleOff(); else shield.toggleOn();
                }
                break;
            case VENT_FLUX:
                flux.ventFlux();
                break;
            case USE_SYSTEM:
                useSystem();
                break;
            // Any other command, such as ACCELERATE or a turn, is only recorded and changes
            // nothing here, whereas the game steers and moves the ship by it.
            default:
                break;
        }
    }

    @Override
    public ShipEngineControllerAPI getEngineController() {
        return new ShipEngineControllerAPI() {
            // This controller never reports a flame-out and lists no engines, unlike the game's
            // controller, which reports the ship's own engines and their state.
            @Override public boolean isFlamedOut() { return false; }
            @Override public List<ShipEngineAPI> getShipEngines() { return Collections.emptyList(); }
            @Override public com.fs.starfarer.api.combat.ColorShifterAPI getFlameColorShifter() { return (source, to, durIn, durOut, shift) -> { }; }
            @Override public boolean isAccelerating() { return false; }
            @Override public boolean isAcceleratingBackwards() { return false; }
            @Override public boolean isDecelerating() { return false; }
            @Override public void extendFlame(Object source, float length, float width, float glow) { flameExtension = length; }
            @Override public void fadeToOtherColor(Object source, java.awt.Color color, java.awt.Color contrail, float level, float maxBlend) { flameColorLevel = level; }
        };
    }

    @Override public void addListener(Object listener) { listeners.add(listener); }
    @Override public void removeListener(Object listener) { listeners.remove(listener); }

    @Override
    public boolean hasListenerOfClass(Class<?> type) {
        for (Object listener : listeners) if (type.isInstance(listener)) return true;
        return false;
    }

    @Override
    public <T> List<T> getListeners(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Object listener : listeners) if (type.isInstance(listener)) out.add(type.cast(listener));
        return out;
    }

    /** The hull is gone: the ship is a hulk. */
    public void destroy() {
        hitpoints = 0f;
        alive = false;
        hulk = true;
    }

    @Override public String toString() { return id; }

    /** The engines' flame as the system last set it. */
    public float flameExtension;
    public float flameColorLevel;

    /** The hull sprite, and each jitter last set (source -> intensity); the hull outline is the entity's exactBounds. */
    public com.fs.starfarer.api.graphics.SpriteAPI sprite;
    public boolean jitterShields = true;
    public final Map<Object, Float> jitter = new HashMap<>();
    public final Map<Object, Float> jitterUnder = new HashMap<>();
    @Override public com.fs.starfarer.api.graphics.SpriteAPI getSpriteAPI() { return sprite; }
    @Override public boolean isJitterShields() { return jitterShields; }
    @Override public void setJitterShields(boolean value) { jitterShields = value; }
    /**
     * Only the intensity is kept per source; the colour, copy count and ranges that the game draws
     * the jitter with are ignored.
     */
    @Override public void setJitter(Object source, java.awt.Color color, float intensity, int copies, float minRange, float range) { jitter.put(source, intensity); }
    @Override public void setJitterUnder(Object source, java.awt.Color color, float intensity, int copies, float minRange, float range) { jitterUnder.put(source, intensity); }

    public com.fs.starfarer.api.combat.CombatEngineLayers layer = com.fs.starfarer.api.combat.CombatEngineLayers.CRUISERS_LAYER;
    public final List<com.fs.starfarer.api.combat.WeaponGroupAPI> weaponGroups = new ArrayList<>();
    public com.fs.starfarer.api.combat.WeaponGroupAPI selectedGroup;

    @Override public com.fs.starfarer.api.combat.CombatEngineLayers getLayer() { return layer; }
    @Override public List<com.fs.starfarer.api.combat.WeaponGroupAPI> getWeaponGroupsCopy() { return new ArrayList<>(weaponGroups); }
    @Override public com.fs.starfarer.api.combat.WeaponGroupAPI getSelectedGroupAPI() { return selectedGroup; }

    public boolean targetable = true;

    @Override public boolean isTargetable() { return targetable; }
}
