// Stand-in for the host game's CombatEngineAPI.
package com.fs.starfarer.api.combat;

public interface CombatEngineAPI {
}
