// The plain in-memory host's fleet member: one ship of a fleet, its variant and its captain.
package standin;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

public class StandInFleetMember implements FleetMemberAPI {
    private final String id;
    private final ShipVariantAPI variant;
    private PersonAPI captain;

    public StandInFleetMember(String id, ShipVariantAPI variant, PersonAPI captain) {
        this.id = id;
        this.variant = variant;
        this.captain = captain;
    }

    @Override public String getId() { return id; }
    @Override public ShipVariantAPI getVariant() { return variant; }
    @Override public PersonAPI getCaptain() { return captain; }
    @Override public void setCaptain(PersonAPI captain) { this.captain = captain; }
}
