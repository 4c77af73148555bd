// Stand-in for the host game's DamageListener: told of damage after it landed.
package com.fs.starfarer.api.combat.listeners;

import com.fs.starfarer.api.combat.CombatEntityAPI;

public interface DamageListener {
    void reportDamageApplied(Object source, CombatEntityAPI target, ApplyDamageResultAPI result);
}
