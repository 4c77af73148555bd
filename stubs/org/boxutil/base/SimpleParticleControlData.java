// Stand-in for BoxUtil's SimpleParticleControlData: the particles fed to one entity, up to a capacity; nothing ages.
package org.boxutil.base;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public class SimpleParticleControlData {
    /** One particle as added. */
    public static class Particle {
        public final Vector2f location, velocity, size, sizeGrow;
        public final float facing, angularVelocity, fadeIn, full, fadeOut;
        public final Color core, fringe;

        Particle(Vector2f location, float facing, float angularVelocity, Vector2f velocity, Vector2f size, Vector2f sizeGrow,
                 Color core, Color fringe, float fadeIn, float full, float fadeOut) {
            this.location = new Vector2f(location);
            this.facing = facing;
            this.angularVelocity = angularVelocity;
            this.velocity = new Vector2f(velocity);
            this.size = new Vector2f(size);
            this.sizeGrow = new Vector2f(sizeGrow);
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
    public final boolean loop;
    public final List<Particle> particles = new ArrayList<>();

    public SimpleParticleControlData(int capacity, float maxDuration, float depth, boolean loop) {
        this.capacity = capacity;
        this.maxDuration = maxDuration;
        this.depth = depth;
        this.loop = loop;
    }

    /** Adds one particle; null when the capacity is full. */
    public Particle addParticle(Vector2f location, float facing, float angularVelocity, Vector2f velocity, Vector2f size,
                                Vector2f sizeGrow, Color core, Color fringe, float fadeIn, float full, float fadeOut) {
        if (particles.size() >= capacity) return null;
        Particle p = new Particle(location, facing, angularVelocity, velocity, size, sizeGrow, core, fringe, fadeIn, full, fadeOut);
        particles.add(p);
        return p;
    }
}
