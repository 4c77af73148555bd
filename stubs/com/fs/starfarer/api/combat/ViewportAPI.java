// Stand-in for the host game's ViewportAPI: the visible part of the battle.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface ViewportAPI {
    boolean isNearViewport(Vector2f location, float distance);
    default float getAlphaMult() { return 1f; }
}
