// Stand-in for the host game's ShipwideAIFlags: flags that expire after their duration, with optional data.
package com.fs.starfarer.api.combat;

import java.util.EnumMap;
import java.util.Map;

public class ShipwideAIFlags {
    public enum AIFlags {
        DO_NOT_VENT, BACK_OFF, DO_NOT_BACK_OFF, PHASE_ATTACK_RUN, PHASE_ATTACK_RUN_IN_GOOD_SPOT, MOVEMENT_DEST,
        KEEP_SHIELDS_ON, DO_NOT_USE_SHIELDS, DO_NOT_USE_FLUX, HAS_INCOMING_DAMAGE, RUN_QUICKLY, PURSUING,
        MANEUVER_TARGET, TARGET_FOR_SHIP_SYSTEM, SYSTEM_TARGET_COORDS, NEEDS_HELP, IN_CRITICAL_DPS_DANGER
    }

    private final Map<AIFlags, Float> remaining = new EnumMap<>(AIFlags.class);
    private final Map<AIFlags, Object> custom = new EnumMap<>(AIFlags.class);

    public void setFlag(AIFlags flag) { setFlag(flag, 1f); }
    public void setFlag(AIFlags flag, float duration) { remaining.put(flag, duration); }
    public void setFlag(AIFlags flag, float duration, Object data) { remaining.put(flag, duration); custom.put(flag, data); }
    public void unsetFlag(AIFlags flag) { remaining.remove(flag); custom.remove(flag); }
    public boolean hasFlag(AIFlags flag) { return remaining.containsKey(flag); }
    public Object getCustom(AIFlags flag) { return hasFlag(flag) ? custom.get(flag) : null; }

    /** Counts each flag down; a flag whose time is up is gone. */
    public void advance(float amount) {
        remaining.replaceAll((flag, time) -> time - amount);
        remaining.entrySet().removeIf(e -> e.getValue() <= 0f);
        custom.keySet().removeIf(flag -> !remaining.containsKey(flag));
    }

    @Override public String toString() { return remaining.keySet().toString(); }
}
