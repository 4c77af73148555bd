// Stand-in for LazyLib's CollisionUtils: segment, circle and exact-bounds tests, with the real math.
package org.lazywizard.lazylib;

import com.fs.starfarer.api.combat.BoundsAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import org.lwjgl.util.vector.Vector2f;

public class CollisionUtils {
    /** True when the segment from a to b passes within the radius of the centre. */
    public static boolean getCollides(Vector2f a, Vector2f b, Vector2f center, float radius) {
        Vector2f nearest = nearestOnSegment(center, a, b);
        return MathUtils.getDistanceSquared(nearest, center) <= radius * radius;
    }

    /** The first point where the segment from a to b crosses the entity's exact bounds, or null when it does not. */
    public static Vector2f getCollisionPoint(Vector2f a, Vector2f b, CombatEntityAPI entity) {
        BoundsAPI bounds = entity.getExactBounds();
        if (bounds == null) return null;
        Vector2f best = null;
        float bestDist = Float.MAX_VALUE;
        for (BoundsAPI.SegmentAPI s : bounds.getSegments()) {
            Vector2f hit = intersect(a, b, s.getP1(), s.getP2());
            if (hit == null) continue;
            float d = MathUtils.getDistanceSquared(a, hit);
            if (d < bestDist) {
                bestDist = d;
                best = hit;
            }
        }
        return best;
    }

    /** The point on the entity's exact bounds nearest a point; on its collision circle when it has no bounds. */
    public static Vector2f getNearestPointOnBounds(Vector2f point, CombatEntityAPI entity) {
        BoundsAPI bounds = entity.getExactBounds();
        if (bounds == null || bounds.getSegments().isEmpty()) {
            Vector2f c = entity.getLocation();
            float d = MathUtils.getDistance(point, c);
            if (d <= 0f) return new Vector2f(c.x + entity.getCollisionRadius(), c.y);
            float k = entity.getCollisionRadius() / d;
            return new Vector2f(c.x + (point.x - c.x) * k, c.y + (point.y - c.y) * k);
        }
        Vector2f best = null;
        float bestDist = Float.MAX_VALUE;
        for (BoundsAPI.SegmentAPI s : bounds.getSegments()) {
            Vector2f p = nearestOnSegment(point, s.getP1(), s.getP2());
            float d = MathUtils.getDistanceSquared(point, p);
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    private static Vector2f nearestOnSegment(Vector2f p, Vector2f a, Vector2f b) {
        float dx = b.x - a.x, dy = b.y - a.y;
        float len2 = dx * dx + dy * dy;
        float t = len2 <= 0f ? 0f : Math.max(0f, Math.min(1f, ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2));
        return new Vector2f(a.x + dx * t, a.y + dy * t);
    }

    private static Vector2f intersect(Vector2f a, Vector2f b, Vector2f c, Vector2f d) {
        float rx = b.x - a.x, ry = b.y - a.y, sx = d.x - c.x, sy = d.y - c.y;
        float denom = rx * sy - ry * sx;
        if (denom == 0f) return null;
        float t = ((c.x - a.x) * sy - (c.y - a.y) * sx) / denom;
        float u = ((c.x - a.x) * ry - (c.y - a.y) * rx) / denom;
        if (t < 0f || t > 1f || u < 0f || u > 1f) return null;
        return new Vector2f(a.x + rx * t, a.y + ry * t);
    }
}
