// Stand-in for lazylib's CollisionUtils: segment tests against circles and an entity's exact bounds, with the
// real geometry. The bounds are read as they are (callers update them to the entity's place first).
package org.lazywizard.lazylib;

import com.fs.starfarer.api.combat.BoundsAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import org.lwjgl.util.vector.Vector2f;

public class CollisionUtils {
    /** True when the segment touches the circle (either end inside it counts). */
    public static boolean getCollides(Vector2f lineStart, Vector2f lineEnd, Vector2f circleCenter, float circleRadius) {
        Vector2f nearest = nearestOnSegment(circleCenter, lineStart, lineEnd);
        return MathUtils.getDistanceSquared(nearest, circleCenter) <= circleRadius * circleRadius;
    }

    /**
     * The point where the segment first meets the entity, nearest its start: on the exact bounds, or on the
     * collision circle when the entity has none; null when they don't meet.
     */
    public static Vector2f getCollisionPoint(Vector2f lineStart, Vector2f lineEnd, CombatEntityAPI target) {
        BoundsAPI bounds = target.getExactBounds();
        if (bounds == null) return circleEntry(lineStart, lineEnd, target.getLocation(), target.getCollisionRadius());
        Vector2f best = null;
        float bestDistSq = Float.MAX_VALUE;
        for (BoundsAPI.SegmentAPI segment : bounds.getSegments()) {
            Vector2f hit = segmentIntersection(lineStart, lineEnd, segment.getP1(), segment.getP2());
            if (hit == null) continue;
            float d = MathUtils.getDistanceSquared(lineStart, hit);
            if (d < bestDistSq) {
                bestDistSq = d;
                best = hit;
            }
        }
        return best;
    }

    /** The point of the entity's outline (bounds, or else its collision circle) nearest the source. */
    public static Vector2f getNearestPointOnBounds(Vector2f source, CombatEntityAPI entity) {
        BoundsAPI bounds = entity.getExactBounds();
        if (bounds == null) {
            Vector2f c = entity.getLocation();
            float d = MathUtils.getDistance(c, source);
            if (d == 0f) return new Vector2f(c);
            float r = entity.getCollisionRadius();
            return new Vector2f(c.x + (source.x - c.x) / d * r, c.y + (source.y - c.y) / d * r);
        }
        Vector2f best = new Vector2f(entity.getLocation());
        float bestDistSq = Float.MAX_VALUE;
        for (BoundsAPI.SegmentAPI segment : bounds.getSegments()) {
            Vector2f p = nearestOnSegment(source, segment.getP1(), segment.getP2());
            float d = MathUtils.getDistanceSquared(source, p);
            if (d < bestDistSq) {
                bestDistSq = d;
                best = p;
            }
        }
        return best;
    }

    private static Vector2f nearestOnSegment(Vector2f p, Vector2f a, Vector2f b) {
        float dx = b.x - a.x, dy = b.y - a.y;
        float lenSq = dx * dx + dy * dy;
        float t = lenSq == 0f ? 0f : ((p.x - a.x) * dx + (p.y - a.y) * dy) / lenSq;
        t = Math.max(0f, Math.min(1f, t));
        return new Vector2f(a.x + dx * t, a.y + dy * t);
    }

    private static Vector2f segmentIntersection(Vector2f a, Vector2f b, Vector2f c, Vector2f d) {
        float rx = b.x - a.x, ry = b.y - a.y, sx = d.x - c.x, sy = d.y - c.y;
        float denom = rx * sy - ry * sx;
        if (denom == 0f) return null;
        float qx = c.x - a.x, qy = c.y - a.y;
        float t = (qx * sy - qy * sx) / denom;
        float u = (qx * ry - qy * rx) / denom;
        if (t < 0f || t > 1f || u < 0f || u > 1f) return null;
        return new Vector2f(a.x + rx * t, a.y + ry * t);
    }

    private static Vector2f circleEntry(Vector2f a, Vector2f b, Vector2f c, float r) {
        float dx = b.x - a.x, dy = b.y - a.y;
        float fx = a.x - c.x, fy = a.y - c.y;
        float qa = dx * dx + dy * dy, qb = 2f * (fx * dx + fy * dy), qc = fx * fx + fy * fy - r * r;
        if (qc <= 0f) return new Vector2f(a);
        float disc = qb * qb - 4f * qa * qc;
        if (qa == 0f || disc < 0f) return null;
        float t = (-qb - (float) Math.sqrt(disc)) / (2f * qa);
        if (t < 0f || t > 1f) return null;
        return new Vector2f(a.x + dx * t, a.y + dy * t);
    }
}
