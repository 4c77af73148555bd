// Stand-in for lazylib's MathUtils: distances, angles and random numbers, done for real (seeded, so runs repeat).
package org.lazywizard.lazylib;

import java.util.Random;
import org.lwjgl.util.vector.Vector2f;

public class MathUtils {
    private static final Random RANDOM = new Random(11);

    public static float getDistance(Vector2f a, Vector2f b) {
        return (float) Math.sqrt(getDistanceSquared(a, b));
    }

    public static float getDistanceSquared(Vector2f a, Vector2f b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    /** The point at the angle (degrees) on the circle of the radius around the centre (the origin for null). */
    public static Vector2f getPointOnCircumference(Vector2f center, float radius, float angleDeg) {
        double rad = Math.toRadians(angleDeg);
        float x = (float) Math.cos(rad) * radius;
        float y = (float) Math.sin(rad) * radius;
        return center == null ? new Vector2f(x, y) : new Vector2f(center.x + x, center.y + y);
    }

    /** A point spread evenly over the disc of the radius around the centre. */
    public static Vector2f getRandomPointInCircle(Vector2f center, float radius) {
        float r = radius * (float) Math.sqrt(RANDOM.nextFloat());
        return getPointOnCircumference(center, r, RANDOM.nextFloat() * 360f);
    }

    public static float getRandomNumberInRange(float min, float max) {
        return min + (max - min) * RANDOM.nextFloat();
    }

    /** Inclusive of both ends. */
    public static int getRandomNumberInRange(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** The signed turn (degrees, -180..180) from one angle to the other. */
    public static float getShortestRotation(float from, float to) {
        float delta = ((to - from) % 360f + 360f) % 360f;
        return delta > 180f ? delta - 360f : delta;
    }
}
