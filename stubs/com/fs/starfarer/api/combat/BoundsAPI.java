// Stand-in for the host game's BoundsAPI: an entity's exact outline, as segments around its centre.
package com.fs.starfarer.api.combat;

import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public interface BoundsAPI {
    interface SegmentAPI {
        Vector2f getP1();
        Vector2f getP2();
    }

    /** The segments at the entity's last update, in world coordinates. */
    List<SegmentAPI> getSegments();
    /** The segments as loaded, relative to the centre at facing 0. */
    List<SegmentAPI> getOrigSegments();
    void clear();
    void addSegment(float x1, float y1, float x2, float y2);
    /** Places the original segments at a location and facing. */
    void update(Vector2f location, float facing);
}
