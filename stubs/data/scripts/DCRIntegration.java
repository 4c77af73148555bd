// Stand-in for the DetailedCombatResults mod's DCRIntegration: keeps each damage clarification it is given.
package data.scripts;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import java.util.ArrayList;
import java.util.List;

public class DCRIntegration {
    public static final List<String> clarifications = new ArrayList<>();

    public static void addDamageClarification(float shipDamage, float empDamage, DamageType type, ShipAPI source,
                                              ShipAPI target, String weaponName) {
        clarifications.add(weaponName + ": " + source.getId() + " -> " + target.getId() + " " + shipDamage + " "
                + type + " (emp " + empDamage + ")");
    }
}
