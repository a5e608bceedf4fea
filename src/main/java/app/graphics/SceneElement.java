package app.graphics;

/**
 * The surface a home scene is shown on; its scene renderer is one.
 */
public interface SceneElement extends Surface {
}
