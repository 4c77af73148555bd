// Stand-in for the host game's IntervalUtil: counts time up to a random interval between min and max.
package com.fs.starfarer.api.util;

import java.util.Random;

/**
 * Intervals come from one shared Random seeded with 7, so they repeat the same way on every run,
 * unlike the game's unseeded draws.
 */
public class IntervalUtil {
    private static final Random RANDOM = new Random(7);
    private final float minInterval;
    private final float maxInterval;
    private float interval;
    private float elapsed;
    private boolean elapsedThisFrame;

    public IntervalUtil(float minInterval, float maxInterval) {
        this.minInterval = minInterval;
        this.maxInterval = maxInterval;
        pick();
    }

    private void pick() { interval = minInterval + (maxInterval - minInterval) * RANDOM.nextFloat(); }

    public void advance(float amount) {
        elapsedThisFrame = false;
        elapsed += amount;
        if (elapsed >= interval) {
            elapsed -= interval;
            elapsedThisFrame = true;
            pick();
        }
    }

    public boolean intervalElapsed() { return elapsedThisFrame; }
    public void forceIntervalElapsed() { elapsed = interval; }
    public float getElapsed() { return elapsed; }
    public float getIntervalDuration() { return interval; }
}
