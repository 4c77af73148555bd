// Stand-in for the host game's AuroraRenderer: draws an aurora ring from what its delegate tells it. It keeps its
// delegate and its animation time; render draws nothing here.
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.graphics.SpriteAPI;
import java.awt.Color;
import org.lwjgl.util.vector.Vector2f;

public class AuroraRenderer {
    public interface AuroraRendererDelegate {
        float getAuroraInnerRadius();
        float getAuroraOuterRadius();
        Vector2f getAuroraCenterLoc();
        Color getAuroraColorForAngle(float angle);
        float getAuroraAlphaMultForAngle(float angle);
        float getAuroraShortenMult(float angle);
        float getAuroraInnerOffsetMult(float angle);
        float getAuroraThicknessMult(float angle);
        float getAuroraThicknessFlat(float angle);
        float getAuroraTexPerSegmentMult();
        float getAuroraBandWidthInTexture();
        SpriteAPI getAuroraTexture();
        RangeBlockerUtil getAuroraBlocker();
    }

    public final AuroraRendererDelegate delegate;
    /** Seconds of animation advanced so far. */
    public float elapsed;

    public AuroraRenderer(AuroraRendererDelegate delegate) {
        this.delegate = delegate;
    }

    public void advance(float amount) { elapsed += amount; }

    public void render(float alphaMult) { }
}
