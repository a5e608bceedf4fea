package input;

/**
 * Takes the one-pointer drags of a touch tool in place of its camera pan.
 */
public interface GestureHandler {

    /**
     * A pointer moved from (fromX, fromY) to (toX, toY), in view coordinates from 0 to 1.
     * Returns true when the drag was taken, so the camera is not panned.
     */
    boolean onDrag(Object tool, Pointer pointer, float fromX, float fromY, float toX, float toY);
}
