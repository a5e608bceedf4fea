package app.graphics;

/**
 * The surface a game screen's view context is shown on.
 */
public interface ViewHost extends Surface {
}
