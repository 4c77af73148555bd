// Stand-in for the host game's CombatLayeredRenderingPlugin: drawn by the host on its layers (never here).
package com.fs.starfarer.api.combat;

import java.util.EnumSet;

public interface CombatLayeredRenderingPlugin {
    void init(CombatEntityAPI entity);
    void cleanup();
    boolean isExpired();
    void advance(float amount);
    EnumSet<CombatEngineLayers> getActiveLayers();
    float getRenderRadius();
    void render(CombatEngineLayers layer, ViewportAPI viewport);
}
