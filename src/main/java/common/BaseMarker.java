package common;

/**
 * Base of the marker types; it carries no state.
 */
public class BaseMarker {
}
