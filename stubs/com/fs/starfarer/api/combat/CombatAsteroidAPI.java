// Stand-in for the host game's CombatAsteroidAPI: an asteroid in combat.
package com.fs.starfarer.api.combat;

public interface CombatAsteroidAPI extends CombatEntityAPI {
}
