// Stand-in for the boxutil mod's SimpleParticleControlData: keeps the particles added, up to its capacity.
package org.boxutil.base;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public class SimpleParticleControlData {
    /** One particle as it was added. */
    public static class Particle {
        public final Vector2f location;
        public final float facing;
        public final float turnRate;
        public final Vector2f velocity;
        public final Vector2f size;
        public final Vector2f sizeGrowth;
        public final Color core;
        public final Color fringe;
        public final float fadeIn;
        public final float full;
        public final float fadeOut;

        Particle(Vector2f location, float facing, float turnRate, Vector2f velocity, Vector2f size, Vector2f sizeGrowth,
                 Color core, Color fringe, float fadeIn, float full, float fadeOut) {
            this.location = new Vector2f(location);
            this.facing = facing;
            this.turnRate = turnRate;
            this.velocity = new Vector2f(velocity);
            this.size = new Vector2f(size);
            this.sizeGrowth = new Vector2f(sizeGrowth);
            this.core = core;
            this.fringe = fringe;
            this.fadeIn = fadeIn;
            this.full = full;
            this.fadeOut = fadeOut;
        }
    }

    public final int capacity;
    public final float maxDuration;
    public final float depth;
    public final boolean flag;
    public final List<Particle> particles = new ArrayList<>();

    public SimpleParticleControlData(int capacity, float maxDuration, float depth, boolean flag) {
        this.capacity = capacity;
        this.maxDuration = maxDuration;
        this.depth = depth;
        this.flag = flag;
    }

    /** The particle added, or null when the controller is full. */
    public Particle addParticle(Vector2f location, float facing, float turnRate, Vector2f velocity, Vector2f size,
                                Vector2f sizeGrowth, Color core, Color fringe, float fadeIn, float full, float fadeOut) {
        if (particles.size() >= capacity) return null;
        Particle particle = new Particle(location, facing, turnRate, velocity, size, sizeGrowth, core, fringe, fadeIn,
                full, fadeOut);
        particles.add(particle);
        return particle;
    }
}
