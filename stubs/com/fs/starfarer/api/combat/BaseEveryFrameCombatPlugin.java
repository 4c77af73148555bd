// Stand-in for the host game's BaseEveryFrameCombatPlugin: empty defaults.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.input.InputEventAPI;
import java.util.List;

public class BaseEveryFrameCombatPlugin implements EveryFrameCombatPlugin {
    @Override public void init(CombatEngineAPI engine) { }
    @Override public void advance(float amount, List<InputEventAPI> events) { }
    @Override public void renderInWorldCoords(ViewportAPI viewport) { }
    @Override public void renderInUICoords(ViewportAPI viewport) { }
}
