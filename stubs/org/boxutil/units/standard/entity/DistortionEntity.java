// Stand-in for the boxutil mod's DistortionEntity: a ring of screen distortion in three stages; keeps what is set.
package org.boxutil.units.standard.entity;

import org.boxutil.base.RenderEntity;
import org.lwjgl.util.vector.Vector2f;

public class DistortionEntity extends RenderEntity {
    public final Vector2f sizeIn = new Vector2f();
    public final Vector2f sizeFull = new Vector2f();
    public final Vector2f sizeOut = new Vector2f();
    public final Vector2f innerIn = new Vector2f();
    public final Vector2f innerFull = new Vector2f();
    public final Vector2f innerOut = new Vector2f();
    public float innerHardness;
    public float ringHardness;
    public float powerIn;
    public float powerFull;
    public float powerOut;

    public void setSizeIn(float x, float y) { sizeIn.set(x, y); }
    public void setSizeFull(float x, float y) { sizeFull.set(x, y); }
    public void setSizeOut(float x, float y) { sizeOut.set(x, y); }
    public void setInnerIn(float x, float y) { innerIn.set(x, y); }
    public void setInnerFull(float x, float y) { innerFull.set(x, y); }
    public void setInnerOut(float x, float y) { innerOut.set(x, y); }
    public void setInnerHardness(float value) { innerHardness = value; }
    public void setRingHardness(float value) { ringHardness = value; }
    public void setPowerIn(float value) { powerIn = value; }
    public void setPowerFull(float value) { powerFull = value; }
    public void setPowerOut(float value) { powerOut = value; }

    /** Back to a fresh entity's settings, still registered. */
    public void reset() {
        sizeIn.set(0f, 0f);
        sizeFull.set(0f, 0f);
        sizeOut.set(0f, 0f);
        innerIn.set(0f, 0f);
        innerFull.set(0f, 0f);
        innerOut.set(0f, 0f);
        innerHardness = 0f;
        ringHardness = 0f;
        powerIn = 0f;
        powerFull = 0f;
        powerOut = 0f;
        setGlobalTimer(0f, 0f, 0f);
        setGlobalAlpha(1f);
    }
}
