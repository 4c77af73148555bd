// Stand-in for the ungp rules mod's UNGPUtils: the one helper the rules call.
package ungp.scripts.utils;

import com.fs.starfarer.api.combat.ShipAPI;

public class UNGPUtils {
    /** A ship of the enemy side (owner 1) in the current battle. */
    public static boolean isEnemyShip(ShipAPI ship) {
        return ship.getOwner() == 1;
    }
}
