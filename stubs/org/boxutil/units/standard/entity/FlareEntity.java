// Stand-in for BoxUtil's FlareEntity: a flare sprite (or a particle host); keeps what is set on it, nothing is drawn.
package org.boxutil.units.standard.entity;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import java.awt.Color;
import org.boxutil.base.SimpleParticleControlData;
import org.lwjgl.util.vector.Vector2f;

public class FlareEntity {
    public CombatEngineLayers layer;
    public final float[] globalTimer = new float[3];
    public float globalAlpha = 1f;
    public boolean additiveBlend;
    public boolean flick = true;
    public float glowPower;
    /** "smooth" or "smoothDisc". */
    public String shape = "smooth";
    public float sizeX, sizeY;
    public boolean autoAspect;
    public final Vector2f location = new Vector2f();
    public float facing;
    public Color coreColor, fringeColor;
    public SimpleParticleControlData controlData;
    public boolean autoSubmitEntityData = true, autoSubmitModelMatrix = true;
    public int submits;
    private boolean deleted;

    public void setLayer(CombatEngineLayers value) { layer = value; }
    public void setGlobalTimer(float in, float full, float out) { globalTimer[0] = in; globalTimer[1] = full; globalTimer[2] = out; }
    public void setGlobalAlpha(float value) { globalAlpha = value; }
    public void delete() { deleted = true; }
    public boolean hasDelete() { return deleted; }
    public void setAdditiveBlend() { additiveBlend = true; }
    public void setFlick(boolean value) { flick = value; }
    public void setGlowPower(float value) { glowPower = value; }
    public void setSmooth() { shape = "smooth"; }
    public void setSmoothDisc() { shape = "smoothDisc"; }
    public void setSize(float x, float y) { sizeX = x; sizeY = y; }
    public void autoAspect() { autoAspect = true; }
    /** Location and facing, as the game's own entities hold them. */
    public void setStateVanilla(Vector2f loc, float facingDeg) { location.set(loc); facing = facingDeg; }
    public void setControlData(SimpleParticleControlData data) { controlData = data; }
    public void setAutoSubmitEntityData(boolean value) { autoSubmitEntityData = value; }
    public void setAutoSubmitModelMatrix(boolean value) { autoSubmitModelMatrix = value; }
    public void submitEntityData() { submits++; }
    public void submitModelMatrix() { submits++; }
    /** The particles its control data holds (nothing ages here). */
    public int getRenderingCount() { return controlData == null ? 0 : controlData.particles.size(); }
    public void setCoreColor(Color value) { coreColor = value; }
    public void setFringeColor(Color value) { fringeColor = value; }
}
