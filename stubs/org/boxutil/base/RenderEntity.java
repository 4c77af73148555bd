// Stand-in for the boxutil mod's rendered entities: what every entity keeps (layer, timer, alpha, place, deleted).
package org.boxutil.base;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import org.lwjgl.util.vector.Vector2f;

public abstract class RenderEntity {
    public CombatEngineLayers layer;
    public float fadeIn;
    public float full;
    public float fadeOut;
    public float globalAlpha = 1f;
    public final Vector2f location = new Vector2f();
    private boolean deleted;

    public void setLayer(CombatEngineLayers value) { layer = value; }

    public void setGlobalTimer(float fadeIn, float full, float fadeOut) {
        this.fadeIn = fadeIn;
        this.full = full;
        this.fadeOut = fadeOut;
    }

    public void setGlobalAlpha(float value) { globalAlpha = value; }
    public void setLocation(Vector2f value) { location.set(value); }
    public void delete() { deleted = true; }
    public boolean hasDelete() { return deleted; }
}
