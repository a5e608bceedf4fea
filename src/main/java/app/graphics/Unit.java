package app.graphics;

/**
 * The view host of a level grid screen.
 */
public interface Unit extends ViewHost {
}
