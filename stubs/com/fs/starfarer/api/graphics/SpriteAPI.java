// Stand-in for the host game's SpriteAPI: a loaded sprite with its draw settings (never drawn here).
package com.fs.starfarer.api.graphics;

import java.awt.Color;

public interface SpriteAPI {
    float getWidth();
    float getHeight();
    void setSize(float width, float height);
    float getCenterX();
    float getCenterY();
    float getTextureWidth();
    float getTextureHeight();
    float getAngle();
    void setAngle(float angle);
    Color getColor();
    void setColor(Color color);
    void setAlphaMult(float alphaMult);
    void setAdditiveBlend();
    void renderAtCenter(float x, float y);
}
