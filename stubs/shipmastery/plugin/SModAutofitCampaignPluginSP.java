// Stand-in for the shipmasterysystem mod's campaign plugin that offers its autofit plugin without a refit handler.
package shipmastery.plugin;

import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.plugins.AutofitPlugin;

public class SModAutofitCampaignPluginSP implements CampaignPlugin {
    @Override
    public PluginPick<AutofitPlugin> pickAutofitPlugin(FleetMemberAPI member) {
        return new PluginPick<>(new AutofitPlugin() {
            @Override public String toString() { return "shipmastery autofit (SP)"; }
        });
    }
}
