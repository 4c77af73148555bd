// Stand-in for LazyLib's MathUtils: distances, random numbers and angles, with the real math.
package org.lazywizard.lazylib;

import java.util.Random;
import org.lwjgl.util.vector.Vector2f;

public class MathUtils {
    private static final Random RANDOM = new Random();

    public static float getDistance(Vector2f a, Vector2f b) {
        return (float) Math.sqrt(getDistanceSquared(a, b));
    }

    public static float getDistanceSquared(Vector2f a, Vector2f b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    public static float getRandomNumberInRange(float min, float max) {
        return min + RANDOM.nextFloat() * (max - min);
    }

    /** Both ends included. */
    public static int getRandomNumberInRange(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** The point at [radius] from [center] (the origin when null) along [angle] degrees. */
    public static Vector2f getPointOnCircumference(Vector2f center, float radius, float angle) {
        double rad = Math.toRadians(angle);
        float x = (float) Math.cos(rad) * radius;
        float y = (float) Math.sin(rad) * radius;
        return center == null ? new Vector2f(x, y) : new Vector2f(center.x + x, center.y + y);
    }

    /** A uniformly random point inside the circle. */
    public static Vector2f getRandomPointInCircle(Vector2f center, float radius) {
        float r = radius * (float) Math.sqrt(RANDOM.nextFloat());
        return getPointOnCircumference(center, r, RANDOM.nextFloat() * 360f);
    }

    /** The signed turn in degrees (-180..180] from [from] to [to]. */
    public static float getShortestRotation(float from, float to) {
        float d = (to - from) % 360f;
        if (d > 180f) d -= 360f;
        if (d <= -180f) d += 360f;
        return d;
    }
}
