// Stand-in for the host game's BoundsAPI: an entity's exact outline as segments.
package com.fs.starfarer.api.combat;

import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public interface BoundsAPI {
    interface SegmentAPI {
        Vector2f getP1();
        Vector2f getP2();
    }

    /** Places the outline at the location, turned to the facing; getSegments then holds world points. */
    void update(Vector2f location, float facing);
    List<SegmentAPI> getSegments();
    /** The segments as loaded, in the entity's own frame (facing 0 along +x). */
    List<SegmentAPI> getOrigSegments();
    void clear();
    void addSegment(float x1, float y1, float x2, float y2);
}
