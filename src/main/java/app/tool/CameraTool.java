/*
 * Configures the touch tool's camera behaviour by passing three speeds to TouchTool. For example,
 * holding a zoom key for one second moves half the view's width, and a zoom event of one unit
 * moves a tenth of it.
 */
package app.tool;

import ui.scene.SceneController;

/**
 * The scene tool's camera: one pointer pans the level's camera, two pan and pinch-zoom, the left
 * and right keys move it and the up and down keys zoom. It is the tool's overlay, fed the events
 * the level's nodes leave and ticked with the tool.
 */
public class CameraTool extends TouchTool {

	/** Units the move keys travel per second. */
	private static final float MOVE_SPEED = 1f;
	/** Part of the view's width the zoom keys travel per second. */
	private static final float ZOOM_KEY_SPEED = 0.5f;
	/** Part of the view's width one unit of a zoom event travels. */
	private static final float ZOOM_EVENT_SPEED = 0.1f;

	/**
	 * The constants are passed in the order move speed, zoom key speed, zoom event speed; swapping
	 * them would change the camera's feel without any error.
	 */
	public CameraTool(SceneController controller){
		super(controller, MOVE_SPEED, ZOOM_KEY_SPEED, ZOOM_EVENT_SPEED);
	}
}
