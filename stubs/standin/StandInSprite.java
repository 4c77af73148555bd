// The plain in-memory host's sprite: keeps its path and what is set on it; nothing is drawn.
package standin;

import com.fs.starfarer.api.graphics.SpriteAPI;
import java.awt.Color;

public class StandInSprite implements SpriteAPI {
    public final String path;
    public float width = 64f;
    public float height = 64f;
    public float angle;
    public float alphaMult = 1f;
    public boolean additive;
    public Color color = Color.WHITE;

    public StandInSprite(String path) { this.path = path; }

    @Override public float getWidth() { return width; }
    @Override public float getHeight() { return height; }
    @Override public void setSize(float w, float h) { width = w; height = h; }
    @Override public float getCenterX() { return width / 2f; }
    @Override public float getCenterY() { return height / 2f; }
    @Override public float getTextureWidth() { return 1f; }
    @Override public float getTextureHeight() { return 1f; }
    @Override public float getAngle() { return angle; }
    @Override public void setAngle(float value) { angle = value; }
    @Override public Color getColor() { return color; }
    @Override public void setColor(Color value) { color = value; }
    @Override public void setAlphaMult(float value) { alphaMult = value; }
    @Override public void setAdditiveBlend() { additive = true; }
    @Override public void renderAtCenter(float x, float y) { }
}
