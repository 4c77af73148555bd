// The plain in-memory host's exact bounds: segments in the entity's own frame (facing 0 along +x), placed in the
// world by update.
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

    public final List<SegmentAPI> orig = new ArrayList<>();
    private final List<SegmentAPI> world = new ArrayList<>();

    /** A closed outline through the points (x, y pairs) in order, counter-clockwise. */
    public static StandInBounds of(float... xy) {
        // Each pair of numbers is a point joined to the next point, and the last point back to the
        // first, so 0,0, 10,0, 0,10 gives three segments.
        StandInBounds b = new StandInBounds();
        for (int i = 0; i < xy.length; i += 2) {
            int j = (i + 2) % xy.length;
            b.orig.add(new Segment(new Vector2f(xy[i], xy[i + 1]), new Vector2f(xy[j], xy[j + 1])));
        }
        return b;
    }

    @Override
    public void update(Vector2f location, float facing) {
        double rad = Math.toRadians(facing);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        world.clear();
        for (SegmentAPI s : orig) {
            world.add(new Segment(place(s.getP1(), location, cos, sin), place(s.getP2(), location, cos, sin)));
        }
    }

    private static Vector2f place(Vector2f p, Vector2f at, float cos, float sin) {
        return new Vector2f(at.x + p.x * cos - p.y * sin, at.y + p.x * sin + p.y * cos);
    }

    @Override public List<SegmentAPI> getSegments() { return world; }

    @Override public List<SegmentAPI> getOrigSegments() { return orig; }

    @Override
    public void clear() {
        orig.clear();
        world.clear();
    }

    @Override
    public void addSegment(float x1, float y1, float x2, float y2) {
        orig.add(new Segment(new Vector2f(x1, y1), new Vector2f(x2, y2)));
    }
}
