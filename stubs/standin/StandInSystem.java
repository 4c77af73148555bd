// The plain in-memory host's ship system (or phase cloak): IDLE -> IN -> ACTIVE -> OUT -> COOLDOWN -> IDLE,
// calling its stats script's apply each frame it is active and unapply when it ends.
package standin;

import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

public class StandInSystem implements ShipSystemAPI {
    private final String id;
    private final StandInShip ship;
    public ShipSystemStatsScript script;
    /**
     * These timings are fixed defaults here; the game takes the charge-up, active, charge-down and
     * cooldown times from the system's spec.
     */
    public float chargeUp = 0.5f;
    public float active = 2f;
    public float chargeDown = 0.5f;
    public float cooldown = 5f;
    /** A toggled system (the phase cloak) stays ACTIVE until it is turned off. */
    public boolean toggle;
    public int maxAmmo = Integer.MAX_VALUE;
    private int ammo = Integer.MAX_VALUE;
    private SystemState state = SystemState.IDLE;
    private float timer;
    private float level;

    public StandInSystem(String id, StandInShip ship, ShipSystemStatsScript script) {
        this.id = id;
        this.ship = ship;
        this.script = script;
    }

    public String statsId() { return id + "_" + ship.getId(); }

    @Override public String getId() { return id; }
    @Override public SystemState getState() { return state; }
    @Override public boolean isOn() { return state == SystemState.IN || state == SystemState.ACTIVE; }
    @Override public boolean isActive() { return isOn() || state == SystemState.OUT; }
    @Override public boolean isChargeup() { return state == SystemState.IN; }
    @Override public boolean isChargedown() { return state == SystemState.OUT; }
    @Override public boolean isCoolingDown() { return state == SystemState.COOLDOWN; }
    @Override public float getEffectLevel() { return level; }
    @Override public float getCooldownRemaining() { return state == SystemState.COOLDOWN ? Math.max(0f, cooldown - timer) : 0f; }
    @Override public float getCooldown() { return cooldown; }
    @Override public float getChargeUpDur() { return chargeUp; }
    @Override public float getChargeActiveDur() { return active; }
    @Override public float getChargeDownDur() { return chargeDown; }
    @Override public int getAmmo() { return ammo; }
    @Override public void setAmmo(int value) { ammo = value; }
    @Override public int getMaxAmmo() { return maxAmmo; }

    public void setMaxAmmo(int value) {
        maxAmmo = value;
        ammo = value;
    }

    @Override
    public boolean canBeActivated() {
        // Only the state, the ammo, the ship being alive and the script's own check are tested;
        // the game also refuses while the ship is overloaded or venting.
        return state == SystemState.IDLE && ammo > 0 && ship.isAlive()
                && (script == null || script.isUsable(this, ship));
    }

    /** Starts the system, as the host does on the ship's use-system command. */
    public void activate() {
        if (!canBeActivated()) return;
        // Spent charges never come back here, unlike the game's systems that have a regeneration
        // rate.
        if (ammo != Integer.MAX_VALUE) ammo--;
        enter(SystemState.IN);
    }

    @Override
    public void deactivate() {
        if (isOn()) enter(SystemState.OUT);
    }

    private void enter(SystemState next) {
        state = next;
        timer = 0f;
        if (next == SystemState.COOLDOWN && script != null) script.unapply(ship.getMutableStats(), statsId());
    }

    public void advance(float amount) {
        if (state == SystemState.IDLE) return;
        timer += amount;
        switch (state) {
            case IN:
                level = chargeUp <= 0f ? 1f : Math.min(1f, timer / chargeUp);
                if (timer >= chargeUp) enter(SystemState.ACTIVE);
                break;
            case ACTIVE:
                level = 1f;
                if (!toggle && timer >= active) enter(SystemState.OUT);
                break;
            case OUT:
                level = chargeDown <= 0f ? 0f : Math.max(0f, 1f - timer / chargeDown);
                if (timer >= chargeDown) enter(SystemState.COOLDOWN);
                break;
            case COOLDOWN:
                level = 0f;
                if (timer >= cooldown) enter(SystemState.IDLE);
                break;
            default:
                break;
        }
        if (script != null && isActive()) {
            script.apply(ship.getMutableStats(), statsId(), ShipSystemStatsScript.State.valueOf(state.name()), level);
        }
    }
}
