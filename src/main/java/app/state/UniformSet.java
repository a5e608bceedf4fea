package app.state;

/**
 * The fog of an appearance.
 */
public interface UniformSet {
}
