// The plain in-memory host's missile: a projectile, guided or not, with a top speed.
package standin;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

public class StandInMissile extends StandInProjectile implements MissileAPI {
    public boolean guided = true;
    public boolean fizzling;
    public float maxSpeed = 300f;

    public StandInMissile(String specId, ShipAPI source, WeaponAPI weapon, float damage, DamageType type) {
        super(specId, source, weapon, damage, type);
        collisionClass = CollisionClass.MISSILE_FF;
    }

    @Override public boolean isGuided() { return guided; }
    @Override public boolean isFizzling() { return fizzling; }
    @Override public float getMaxSpeed() { return maxSpeed; }

    public final StandInEngineController engineController = new StandInEngineController();
    public java.awt.Color destroyedExplosionColor;

    @Override public com.fs.starfarer.api.combat.ShipEngineControllerAPI getEngineController() { return engineController; }
    /**
     * This only stores the colour and no explosion is ever drawn with it here, whereas the game
     * uses it when the missile is destroyed.
     */
    @Override public void setDestroyedExplosionColorOverride(java.awt.Color color) { destroyedExplosionColor = color; }
}
