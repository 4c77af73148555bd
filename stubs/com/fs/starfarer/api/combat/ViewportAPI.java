// Stand-in for the host game's ViewportAPI: the visible part of the battle.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface ViewportAPI {
    boolean isNearViewport(Vector2f location, float distance);
    /** The lower-left corner and size of the visible world, in world units. */
    default float getLLX() { return 0f; }
    default float getLLY() { return 0f; }
    default float getVisibleWidth() { return 1f; }
    default float getVisibleHeight() { return 1f; }
    default float getAlphaMult() { return 1f; }
}
