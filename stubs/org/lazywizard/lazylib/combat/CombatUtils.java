// Stand-in for lazylib's CombatUtils: the entities near a point, and pushes, on the host's current combat engine.
package org.lazywizard.lazylib.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import java.util.ArrayList;
import java.util.List;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class CombatUtils {
    /** Ships, projectiles (missiles among them) and asteroids whose collision circle reaches within range of the point. */
    public static List<CombatEntityAPI> getEntitiesWithinRange(Vector2f location, float range) {
        CombatEngineAPI engine = Global.getCombatEngine();
        List<CombatEntityAPI> all = new ArrayList<>(engine.getShips());
        all.addAll(engine.getProjectiles());
        all.addAll(engine.getAsteroids());
        List<CombatEntityAPI> out = new ArrayList<>();
        for (CombatEntityAPI e : all) {
            if (MathUtils.getDistance(location, e.getLocation()) - e.getCollisionRadius() <= range) out.add(e);
        }
        return out;
    }

    /** Pushes the entity along the direction: its velocity changes by the force over its mass. */
    public static void applyForce(CombatEntityAPI entity, Vector2f direction, float force) {
        float length = direction.length();
        if (length <= 0f) return;
        float dv = force / Math.max(1f, entity.getMass());
        entity.getVelocity().x += direction.x / length * dv;
        entity.getVelocity().y += direction.y / length * dv;
    }
}
