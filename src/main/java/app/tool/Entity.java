/*
 * Holds one pointer's movement for a frame: where it was (from) and where it is now (to). The
 * frame's motion is to minus from.
 */
package app.tool;

import input.Pointer;

/**
 * One pointer's movement as the touch tool gathers it between two frames: the pointer and its
 * position, in view coordinates from 0 to 1, at the last frame and now.
 */
final class Entity {
    Pointer pointer;
    float fromX;
    float fromY;
    float toX;
    float toY;

    /** Starts a frame's movement at the position reached in the last one. */
    void begin(Pointer pointer) {
        // The previous end becomes the new start; for example, a pointer that ended at x 0.2 and
        // then gets moveTo(0.3) moves by 0.1 this frame.
        this.pointer = pointer;
        fromX = toX;
        fromY = toY;
    }

    /** Starts at the given position, as for a pointer just pressed. */
    void reset(Pointer pointer, float x, float y) {
        this.pointer = pointer;
        // From and to are set equal, so a pointer just pressed reports no movement until moveTo.
        fromX = toX = x;
        fromY = toY = y;
    }

    void moveTo(float x, float y) {
        toX = x;
        toY = y;
    }
}
