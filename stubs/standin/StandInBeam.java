// The plain in-memory host's beam: one beam of a weapon, with its damage and its drawn line.
package standin;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI;
import java.awt.Color;
import org.lwjgl.util.vector.Vector2f;

public class StandInBeam implements BeamAPI {
    private final WeaponAPI weapon;
    public final StandInDamage damage;
    /**
     * The ends, like brightness, change only when code sets them; in the game a beam's ends follow
     * its weapon each frame and its brightness follows its charge.
     */
    public final Vector2f from = new Vector2f();
    public final Vector2f to = new Vector2f();
    public float width = 10f;
    public Color coreColor = Color.WHITE;
    public Color fringeColor = Color.CYAN;
    public float brightness = 1f;

    public StandInBeam(WeaponAPI weapon, float damage, DamageType type) {
        this.weapon = weapon;
        this.damage = new StandInDamage(damage, type, true, true);
    }

    @Override public WeaponAPI getWeapon() { return weapon; }
    @Override public DamageAPI getDamage() { return damage; }
    @Override public float getWidth() { return width; }
    @Override public Vector2f getFrom() { return from; }
    @Override public Vector2f getTo() { return to; }
    @Override public Color getCoreColor() { return coreColor; }
    @Override public Color getFringeColor() { return fringeColor; }
    @Override public float getBrightness() { return brightness; }
}
