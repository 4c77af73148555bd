// Stand-in for the host game's FleetMemberAPI: one ship of a fleet.
package com.fs.starfarer.api.fleet;

import com.fs.starfarer.api.combat.ShipVariantAPI;

public interface FleetMemberAPI {
    String getId();
    ShipVariantAPI getVariant();
    com.fs.starfarer.api.characters.PersonAPI getCaptain();
    void setCaptain(com.fs.starfarer.api.characters.PersonAPI captain);
}
