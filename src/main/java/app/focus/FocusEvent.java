/*
 * An immutable pair of focus ids set once in the constructor, where -1 means no focus on that
 * side.
 */
package app.focus;

/**
 * A change of input focus: the focus id that was lost and the one that was gained (-1 none).
 */
public class FocusEvent {

    public final int lost;
    public final int gained;

    public FocusEvent(int lost, int gained) {
        this.lost = lost;
        this.gained = gained;
    }
}
