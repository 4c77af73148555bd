// Stand-in for the boxutil mod's FlareEntity: a flare (or a particle batch through its control data); keeps what is set.
package org.boxutil.units.standard.entity;

import org.boxutil.base.RenderEntity;
import org.boxutil.base.SimpleParticleControlData;
import org.lwjgl.util.vector.Vector2f;

public class FlareEntity extends RenderEntity {
    public boolean additive;
    public boolean flick = true;
    public float glowPower;
    public boolean smooth;
    public boolean smoothDisc;
    public final Vector2f size = new Vector2f();
    public boolean autoAspect;
    public float facing;
    public SimpleParticleControlData controlData;
    public boolean autoSubmitEntityData = true;
    public boolean autoSubmitModelMatrix = true;
    public int entityDataSubmits;
    public int modelMatrixSubmits;

    public void setAdditiveBlend() { additive = true; }
    public void setFlick(boolean value) { flick = value; }
    public void setGlowPower(float value) { glowPower = value; }
    public void setSmooth() { smooth = true; smoothDisc = false; }
    public void setSmoothDisc() { smoothDisc = true; smooth = false; }
    public void setSize(float x, float y) { size.set(x, y); }
    public void autoAspect() { autoAspect = true; }

    public void setStateVanilla(Vector2f location, float facing) {
        setLocation(location);
        this.facing = facing;
    }

    public void setControlData(SimpleParticleControlData value) { controlData = value; }
    public void setAutoSubmitEntityData(boolean value) { autoSubmitEntityData = value; }
    public void setAutoSubmitModelMatrix(boolean value) { autoSubmitModelMatrix = value; }
    /**
     * Both submit methods here only count their calls, while boxutil's pass the entity's data on
     * for rendering.
     */
    public void submitEntityData() { entityDataSubmits++; }
    public void submitModelMatrix() { modelMatrixSubmits++; }

    /** The particles its control data holds (nothing ages them here). */
    public int getRenderingCount() { return controlData == null ? 0 : controlData.particles.size(); }

    public java.awt.Color coreColor = java.awt.Color.WHITE;
    public java.awt.Color fringeColor = java.awt.Color.WHITE;
    public float noisePower;

    public void setCoreColor(java.awt.Color value) { coreColor = value; }
    public void setFringeColor(java.awt.Color value) { fringeColor = value; }
    public void setNoisePower(float value) { noisePower = value; }
}
