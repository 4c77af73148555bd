// Stand-in for the host game's Misc: its static helpers.
package com.fs.starfarer.api.util;

import org.lwjgl.util.vector.Vector2f;

public class Misc {
    public static float getDistance(Vector2f a, Vector2f b) {
        float dx = b.x - a.x, dy = b.y - a.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
