// Stand-in for the shipmasterysystem mod's refit handler: the refit-screen listener that mod registers.
package shipmastery.campaign;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.listeners.RefitScreenListener;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

public class RefitHandler implements RefitScreenListener {
    @Override public void reportFleetMemberVariantSaved(FleetMemberAPI member, MarketAPI dockedAt) {}
}
