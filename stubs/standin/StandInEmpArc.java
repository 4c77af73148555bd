// The plain in-memory host's EMP arc visual: a record of where it ran, how thick and with what colours.
package standin;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.EmpArcEntityAPI;
import java.awt.Color;
import org.lwjgl.util.vector.Vector2f;

public class StandInEmpArc extends StandInCombatEntity implements EmpArcEntityAPI {
    public final Vector2f from;
    public final Vector2f to;
    public final CombatEntityAPI toAnchor;
    public final float thickness;
    public final Color fringe;
    public final Color core;
    public final EmpArcParams params;
    public boolean singleFlicker;

    public StandInEmpArc(Vector2f from, Vector2f to, CombatEntityAPI toAnchor, float thickness, Color fringe, Color core,
                         EmpArcParams params) {
        this.from = new Vector2f(from);
        this.to = new Vector2f(to);
        this.toAnchor = toAnchor;
        this.thickness = thickness;
        this.fringe = fringe;
        this.core = core;
        this.params = params;
        location.set(from);
    }

    /**
     * Single-flicker mode is only stored; the arc never fades, unlike the game's arcs, which flash
     * then vanish.
     */
    @Override public void setSingleFlickerMode(boolean value) { singleFlicker = value; }
}
