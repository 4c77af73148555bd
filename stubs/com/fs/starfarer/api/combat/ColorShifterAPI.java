// Stand-in for the host game's ColorShifterAPI: shifts a colour (an engine flame's) toward another for a while.
package com.fs.starfarer.api.combat;

import java.awt.Color;

public interface ColorShifterAPI {
    void shift(Object source, Color to, float durIn, float durOut, float shift);
}
