// Stand-in for LazyLib's MathUtils: distances, angles and random points, with the real math.
package org.lazywizard.lazylib;

import java.util.Random;
import org.lwjgl.util.vector.Vector2f;

public class MathUtils {
    private static final Random RNG = new Random();

    public static float getDistance(Vector2f a, Vector2f b) {
        return (float) Math.sqrt(getDistanceSquared(a, b));
    }

    public static float getDistanceSquared(Vector2f a, Vector2f b) {
        float dx = a.x - b.x, dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    /** The point at a radius from a centre (the origin when null), in the direction of an angle in degrees. */
    public static Vector2f getPointOnCircumference(Vector2f center, float radius, float angleDegrees) {
        double rad = Math.toRadians(angleDegrees);
        float x = center == null ? 0f : center.x, y = center == null ? 0f : center.y;
        return new Vector2f(x + (float) Math.cos(rad) * radius, y + (float) Math.sin(rad) * radius);
    }

    /** A uniform random point inside a circle. */
    public static Vector2f getRandomPointInCircle(Vector2f center, float radius) {
        float r = radius * (float) Math.sqrt(RNG.nextFloat());
        return getPointOnCircumference(center, r, RNG.nextFloat() * 360f);
    }

    public static float getRandomNumberInRange(float min, float max) {
        return min + RNG.nextFloat() * (max - min);
    }

    /** Both ends included. */
    public static int getRandomNumberInRange(int min, int max) {
        return min + RNG.nextInt(max - min + 1);
    }

    /** The signed turn in degrees, in [-180, 180], that takes the first angle to the second the shorter way. */
    public static float getShortestRotation(float from, float to) {
        float delta = ((to - from) % 360f + 360f) % 360f;
        return delta > 180f ? delta - 360f : delta;
    }
}
