// Stand-in for the host game's WeaponSlotAPI: the hull slot a weapon is mounted in.
package com.fs.starfarer.api.combat;

public interface WeaponSlotAPI {
    boolean isSystemSlot();
}
