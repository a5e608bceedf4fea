/*
 * A frame-driven clock: advance adds each frame's milliseconds and counts the frame, and
 * currentTime reports the sum, so ClockProvider users see game time.
 */
package app.game;

import time.ClockProvider;

/**
 * The game clock: milliseconds of game time, advanced by the app's frame loop, so that animation
 * follows the frames the host runs rather than the wall clock.
 */
public class GameTimer extends ClockProvider {
    /**
     * Kept as a long because an int of milliseconds would overflow after about 24.8 days of game
     * time (2,147,483,647 ms).
     */
    private long time;
    private int frames;

    public final long getTime() {
        return time;
    }

    /**
     * The game time, so clocks read by the scenes follow the frames.
     */
    @Override
    public long currentTime() {
        return time;
    }

    public final int getFrameCount() {
        return frames;
    }

    /**
     * One frame of ms milliseconds has passed.
     */
    public void advance(int ms) {
        time += ms;
        frames++;
    }
}
