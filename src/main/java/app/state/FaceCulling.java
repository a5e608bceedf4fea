package app.state;

/**
 * The polygon state of an appearance: which faces are culled and which winding faces front.
 */
public interface FaceCulling {
}
