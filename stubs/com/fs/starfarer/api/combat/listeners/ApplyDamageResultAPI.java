// Stand-in for the host game's ApplyDamageResultAPI: what one hit did.
package com.fs.starfarer.api.combat.listeners;

public interface ApplyDamageResultAPI {
    float getDamageToHull();
    float getTotalDamageToArmor();
    float getDamageToShields();
    float getEmpDamage();
}
