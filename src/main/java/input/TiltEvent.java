/*
 * An InputEvent that presets type 8192; submitMotionEvent may overwrite it.
 */
package input;

/**
 * The axes of a tilt or motion controller, sent as event type 8192.
 */
public class TiltEvent extends InputEvent {
    public TiltEvent() {
        this.type = 8192;
    }
}
