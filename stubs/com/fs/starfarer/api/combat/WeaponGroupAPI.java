// Stand-in for the host game's WeaponGroupAPI: one of a ship's weapon groups.
package com.fs.starfarer.api.combat;

import java.util.List;

public interface WeaponGroupAPI {
    List<WeaponAPI> getWeaponsCopy();
}
