// Stand-in for the host game's SpriteAPI: a loaded image with its draw settings (never drawn here).
package com.fs.starfarer.api.graphics;

import java.awt.Color;

public interface SpriteAPI {
    int getTextureId();
    float getTextureWidth();
    float getTextureHeight();
    float getWidth();
    float getHeight();
    float getCenterX();
    float getCenterY();
    void setSize(float width, float height);
    float getAngle();
    void setAngle(float angle);
    Color getColor();
    void setColor(Color color);
    void setAlphaMult(float alphaMult);
    void setAdditiveBlend();
    void renderAtCenter(float x, float y);
    void setNormalBlend();
}
