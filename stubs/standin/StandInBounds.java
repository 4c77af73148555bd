// The plain in-memory host's exact bounds: segments around an entity's centre, placed at its location and facing.
package standin;

import com.fs.starfarer.api.combat.BoundsAPI;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public class StandInBounds implements BoundsAPI {
    public static class Segment implements SegmentAPI {
        public final Vector2f p1;
        public final Vector2f p2;

        public Segment(Vector2f p1, Vector2f p2) {
            this.p1 = p1;
            this.p2 = p2;
        }

        @Override public Vector2f getP1() { return p1; }
        @Override public Vector2f getP2() { return p2; }
    }

    private final List<SegmentAPI> orig = new ArrayList<>();
    private final List<SegmentAPI> placed = new ArrayList<>();

    /** A closed box of the given length (along the facing) and width, centred on the entity. */
    public static StandInBounds box(float length, float width) {
        StandInBounds bounds = new StandInBounds();
        float x = length / 2f, y = width / 2f;
        bounds.addSegment(x, y, x, -y);
        bounds.addSegment(x, -y, -x, -y);
        bounds.addSegment(-x, -y, -x, y);
        bounds.addSegment(-x, y, x, y);
        return bounds;
    }

    @Override public List<SegmentAPI> getSegments() { return placed; }
    @Override public List<SegmentAPI> getOrigSegments() { return orig; }

    @Override
    public void clear() {
        orig.clear();
        placed.clear();
    }

    @Override
    public void addSegment(float x1, float y1, float x2, float y2) {
        orig.add(new Segment(new Vector2f(x1, y1), new Vector2f(x2, y2)));
    }

    @Override
    public void update(Vector2f location, float facing) {
        placed.clear();
        double rad = Math.toRadians(facing);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        for (SegmentAPI s : orig) {
            placed.add(new Segment(place(s.getP1(), location, cos, sin), place(s.getP2(), location, cos, sin)));
        }
    }

    private static Vector2f place(Vector2f p, Vector2f location, float cos, float sin) {
        return new Vector2f(location.x + p.x * cos - p.y * sin, location.y + p.x * sin + p.y * cos);
    }
}
