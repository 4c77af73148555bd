// Stand-in for the host game's BaseHullMod: the class a hullmod extends; the host calls its hooks.
package com.fs.starfarer.api.combat;

public class BaseHullMod {
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) { }
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) { }
    public void advanceInCombat(ShipAPI ship, float amount) { }
    public boolean isApplicableToShip(ShipAPI ship) { return true; }
    private com.fs.starfarer.api.loading.HullModSpecAPI spec;
    /** Called by the host with the hullmod's spec when it makes the hullmod from its data. */
    public void init(com.fs.starfarer.api.loading.HullModSpecAPI spec) { this.spec = spec; }
    public com.fs.starfarer.api.loading.HullModSpecAPI getSpec() { return spec; }
    public void addPostDescriptionSection(com.fs.starfarer.api.ui.TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize,
                                          ShipAPI ship, float width, boolean isForModSpec) { }
    public boolean showInRefitScreenModPickerFor(ShipAPI ship) { return true; }
    public java.awt.Color getBorderColor() { return null; }
    public java.awt.Color getNameColor() { return null; }
}
