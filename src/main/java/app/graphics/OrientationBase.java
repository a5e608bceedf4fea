package app.graphics;

/**
 * Base of the display rotation helpers.
 */
public abstract class OrientationBase {
}
