// Stand-in for lazylib's MathUtils: distances, angles and random numbers, with the real math.
package org.lazywizard.lazylib;

import java.util.Random;
import org.lwjgl.util.vector.Vector2f;

public class MathUtils {
    private static final Random RANDOM = new Random();

    public static float getDistance(Vector2f a, Vector2f b) {
        return (float) Math.sqrt(getDistanceSquared(a, b));
    }

    public static float getDistanceSquared(Vector2f a, Vector2f b) {
        float dx = b.x - a.x, dy = b.y - a.y;
        return dx * dx + dy * dy;
    }

    /** The signed turn, in (-180, 180] degrees, that takes the first angle to the second. */
    public static float getShortestRotation(float from, float to) {
        float delta = ((to - from) % 360f + 360f) % 360f;
        return delta > 180f ? delta - 360f : delta;
    }

    /** The point at the angle (degrees) on the circle around the centre (null: the origin). */
    public static Vector2f getPointOnCircumference(Vector2f center, float radius, float angle) {
        double rad = Math.toRadians(angle);
        float x = (float) Math.cos(rad) * radius, y = (float) Math.sin(rad) * radius;
        return center == null ? new Vector2f(x, y) : new Vector2f(center.x + x, center.y + y);
    }

    /** A point spread evenly over the disc around the centre. */
    public static Vector2f getRandomPointInCircle(Vector2f center, float radius) {
        float r = radius * (float) Math.sqrt(RANDOM.nextFloat());
        return getPointOnCircumference(center, r, RANDOM.nextFloat() * 360f);
    }

    public static float getRandomNumberInRange(float min, float max) {
        return min + RANDOM.nextFloat() * (max - min);
    }

    /** Both ends included. */
    public static int getRandomNumberInRange(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
