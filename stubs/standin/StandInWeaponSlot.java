// The plain in-memory host's weapon slot: a hull slot, a system slot or not.
package standin;

import com.fs.starfarer.api.combat.WeaponSlotAPI;

public class StandInWeaponSlot implements WeaponSlotAPI {
    public boolean systemSlot;

    @Override public boolean isSystemSlot() { return systemSlot; }
}
