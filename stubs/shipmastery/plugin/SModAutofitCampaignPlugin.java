// Stand-in for the shipmasterysystem mod's campaign plugin that offers its autofit plugin, bound to its refit handler.
package shipmastery.plugin;

import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.plugins.AutofitPlugin;
import shipmastery.campaign.RefitHandler;

public class SModAutofitCampaignPlugin implements CampaignPlugin {
    public final RefitHandler handler;

    public SModAutofitCampaignPlugin(RefitHandler handler) {
        this.handler = handler;
    }

    @Override
    public PluginPick<AutofitPlugin> pickAutofitPlugin(FleetMemberAPI member) {
        return new PluginPick<>(new AutofitPlugin() {
            @Override public String toString() { return "shipmastery autofit (" + (handler == null ? "no refit handler" : "with its refit handler") + ")"; }
        });
    }
}
