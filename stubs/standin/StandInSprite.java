// The plain in-memory host's sprite: an image path, its texture id (0 until loaded) and what is set on it.
package standin;

import com.fs.starfarer.api.graphics.SpriteAPI;
import java.awt.Color;

public class StandInSprite implements SpriteAPI {
    public final String path;
    public int textureId;
    public float textureWidth = 1f;
    public float textureHeight = 1f;
    public float width = 64f;
    public float height = 64f;
    public float centerX = 32f;
    public float centerY = 32f;
    public float angle;
    public float alphaMult = 1f;
    public boolean additive;
    public Color color = Color.WHITE;

    public StandInSprite(String path, int textureId) {
        this.path = path;
        this.textureId = textureId;
    }

    @Override public int getTextureId() { return textureId; }
    @Override public float getTextureWidth() { return textureWidth; }
    @Override public float getTextureHeight() { return textureHeight; }
    @Override public float getWidth() { return width; }
    @Override public float getHeight() { return height; }
    @Override public float getCenterX() { return centerX; }
    @Override public float getCenterY() { return centerY; }
    @Override public void setSize(float w, float h) { width = w; height = h; }
    @Override public float getAngle() { return angle; }
    @Override public void setAngle(float value) { angle = value; }
    @Override public Color getColor() { return color; }
    @Override public void setColor(Color value) { color = value; }
    @Override public void setAlphaMult(float value) { alphaMult = value; }
    @Override public void setAdditiveBlend() { additive = true; }
    /**
     * Draws nothing, whereas the game renders the sprite centred on the given point.
     */
    @Override public void renderAtCenter(float x, float y) { }
    @Override public String toString() { return path + "#" + textureId; }
    @Override public void setNormalBlend() { additive = false; }
}
