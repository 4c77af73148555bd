// Stand-in for BoxUtil's DistortionEntity: a screen-distortion ring; keeps what is set on it, nothing is drawn.
package org.boxutil.units.standard.entity;

import org.lwjgl.util.vector.Vector2f;

public class DistortionEntity {
    public final Vector2f location = new Vector2f();
    /** Seconds of fade-in, full and fade-out. */
    public final float[] globalTimer = new float[3];
    /** Width and height at fade-in, full and fade-out. */
    public final float[] sizeIn = new float[2], sizeFull = new float[2], sizeOut = new float[2];
    public final float[] innerIn = new float[2], innerFull = new float[2], innerOut = new float[2];
    public float innerHardness;
    public float ringHardness;
    public float powerIn, powerFull, powerOut;
    private boolean deleted;

    public void reset() {
        location.set(0f, 0f);
        java.util.Arrays.fill(globalTimer, 0f);
        for (float[] a : new float[][]{sizeIn, sizeFull, sizeOut, innerIn, innerFull, innerOut}) java.util.Arrays.fill(a, 0f);
        innerHardness = ringHardness = powerIn = powerFull = powerOut = 0f;
    }

    public void delete() { deleted = true; }
    public boolean hasDelete() { return deleted; }
    public void setLocation(Vector2f value) { location.set(value); }
    public void setGlobalTimer(float in, float full, float out) { globalTimer[0] = in; globalTimer[1] = full; globalTimer[2] = out; }
    public void setSizeIn(float x, float y) { sizeIn[0] = x; sizeIn[1] = y; }
    public void setSizeFull(float x, float y) { sizeFull[0] = x; sizeFull[1] = y; }
    public void setSizeOut(float x, float y) { sizeOut[0] = x; sizeOut[1] = y; }
    public void setInnerIn(float x, float y) { innerIn[0] = x; innerIn[1] = y; }
    public void setInnerFull(float x, float y) { innerFull[0] = x; innerFull[1] = y; }
    public void setInnerOut(float x, float y) { innerOut[0] = x; innerOut[1] = y; }
    public void setInnerHardness(float value) { innerHardness = value; }
    public void setRingHardness(float value) { ringHardness = value; }
    public void setPowerIn(float value) { powerIn = value; }
    public void setPowerFull(float value) { powerFull = value; }
    public void setPowerOut(float value) { powerOut = value; }
}
