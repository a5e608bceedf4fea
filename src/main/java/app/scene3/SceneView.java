package app.scene3;

/**
 * The view a touch tool works in.
 */
public interface SceneView {
}
