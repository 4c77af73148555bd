// Stand-in for the ungp rules mod's UNGP_CombatTag: a rule the rules mod calls every combat frame.
package ungp.api.rules.tags;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;

public interface UNGP_CombatTag {
    void advanceInCombat(CombatEngineAPI engine, float amount);
    void applyPlayerShipInCombat(float amount, CombatEngineAPI engine, ShipAPI ship);
    void applyEnemyShipInCombat(float amount, ShipAPI ship);
}
