// Stand-in for the host game's TooltipMakerAPI: the tooltip a hullmod writes its description into.
package com.fs.starfarer.api.ui;

import java.awt.Color;

public interface TooltipMakerAPI {
    /** A paragraph: each %s of the format takes the next highlight, drawn in its colour; %% is a %. */
    void addPara(String format, float pad, Color[] hlColors, String... highlights);
    void addSectionHeading(String str, Color textColor, Color bgColor, Alignment align, float pad);
    void addSpacer(float height);
    /** Starts a table; columns alternate a header (String) and a width (Float). */
    void beginTable(Color base, Color dark, Color bright, float itemHeight, Object... columns);
    /** A table row; data alternates a Color and a String for each cell. */
    void addRow(Object... data);
    void addTable(String emptyText, int andMore, float pad);
}
