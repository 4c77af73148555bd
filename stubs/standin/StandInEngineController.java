// The plain in-memory host's engine controller of a missile: keeps the colours its flame is shifted to.
package standin;

import com.fs.starfarer.api.combat.ColorShifterAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class StandInEngineController implements ShipEngineControllerAPI {
    public Color fadedTo;
    public Color flameShiftedTo;
    public final List<ShipEngineAPI> engines = new ArrayList<>();

    @Override public boolean isFlamedOut() { return false; }
    @Override public List<ShipEngineAPI> getShipEngines() { return engines; }
    @Override public void fadeToOtherColor(Object source, Color color, Color contrailColor, float effectLevel, float maxBlend) { fadedTo = color; }
    /**
     * The returned shifter only stores the target colour and ignores durations and shift, whereas
     * the game blends the flame over time.
     */
    @Override public ColorShifterAPI getFlameColorShifter() { return (source, to, durIn, durOut, shift) -> flameShiftedTo = to; }
    @Override public boolean isAccelerating() { return false; }
    @Override public boolean isAcceleratingBackwards() { return false; }
    @Override public boolean isDecelerating() { return false; }
    @Override public void extendFlame(Object source, float length, float width, float glow) { }
}
