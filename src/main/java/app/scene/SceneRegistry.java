/*
 * Static helper with no state of its own: it looks up the context the scene was built with and
 * makes that scene the context's controller.
 */
package app.scene;

/**
 * Makes a newly built home scene the game context's scene controller, so scenes and widgets are
 * created through it.
 */
public final class SceneRegistry {

	private SceneRegistry() {
	}

	public static void register(HomeScene scene) {
		scene.getContext().setSceneController(scene);
	}
}
