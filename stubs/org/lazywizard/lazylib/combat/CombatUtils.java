// Stand-in for LazyLib's CombatUtils: entities near a point and pushes, on the host's current combat engine.
package org.lazywizard.lazylib.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import java.util.ArrayList;
import java.util.List;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class CombatUtils {
    /** Ships, projectiles (missiles among them) and asteroids whose collision circle reaches within range of a point. */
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

    /** Pushes an entity along a direction: its velocity changes by the force over its mass. */
    public static void applyForce(CombatEntityAPI entity, Vector2f direction, float force) {
        float len = direction.length();
        if (len <= 0f) return;
        float dv = force / Math.max(1f, entity.getMass());
        entity.getVelocity().x += direction.x / len * dv;
        entity.getVelocity().y += direction.y / len * dv;
    }
}
