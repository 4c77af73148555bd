// Stand-in for the host game's CampaignPlugin: it offers plugins for campaign jobs, here the autofit.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.plugins.AutofitPlugin;

public interface CampaignPlugin {
    PluginPick<AutofitPlugin> pickAutofitPlugin(FleetMemberAPI member);
}
