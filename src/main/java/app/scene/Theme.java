package app.scene;

/**
 * Colours shared by the panels built on scenes.
 */
public class Theme {

	/** The highlight colour of OverlayScene. */
	public static final int highlightColor = OverlayScene.highlightColor;
}
