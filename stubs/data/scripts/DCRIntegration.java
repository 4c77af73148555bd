// Stand-in for the Detailed Combat Results mod's DCRIntegration: keeps each damage clarification it is given.
package data.scripts;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import java.util.ArrayList;
import java.util.List;

public class DCRIntegration {
    /** One clarification, as given. */
    public static class Clarification {
        public final float shipDamage;
        public final float empDamage;
        public final DamageType damageType;
        public final ShipAPI source;
        public final ShipAPI target;
        public final String weaponName;

        Clarification(float shipDamage, float empDamage, DamageType damageType, ShipAPI source, ShipAPI target,
                      String weaponName) {
            this.shipDamage = shipDamage;
            this.empDamage = empDamage;
            this.damageType = damageType;
            this.source = source;
            this.target = target;
            this.weaponName = weaponName;
        }
    }

    public static final List<Clarification> clarifications = new ArrayList<>();

    public static void addDamageClarification(float shipDamage, float empDamage, DamageType damageType, ShipAPI source,
                                              ShipAPI target, String weaponName) {
        clarifications.add(new Clarification(shipDamage, empDamage, damageType, source, target, weaponName));
    }
}
