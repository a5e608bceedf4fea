package app.graphics;

/**
 * The graphics state an input root hands to the nodes it dispatches to, one per nesting level.
 */
public interface GraphicState {
}
