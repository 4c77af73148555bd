// Stand-in for lazylib's VectorUtils: facing and rotation of vectors, with the real math.
package org.lazywizard.lazylib;

import org.lwjgl.util.vector.Vector2f;

public class VectorUtils {
    /** The vector's direction in degrees, in [0, 360). */
    public static float getFacing(Vector2f vector) {
        float deg = (float) Math.toDegrees(Math.atan2(vector.y, vector.x));
        return deg < 0f ? deg + 360f : deg;
    }

    /** Turns the vector by the angle (degrees, counter-clockwise) into dest, which may be the vector itself. */
    public static Vector2f rotate(Vector2f vector, float angle, Vector2f dest) {
        double rad = Math.toRadians(angle);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        float x = vector.x * cos - vector.y * sin, y = vector.x * sin + vector.y * cos;
        if (dest == null) dest = new Vector2f();
        dest.set(x, y);
        return dest;
    }
}
