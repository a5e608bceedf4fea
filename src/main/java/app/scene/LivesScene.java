/*
 * Lives list whose only item is the refill button.
 */
package app.scene;

import app.scene3.Container;
import font.render.Color;
import ui.scene.SceneArgs;

/**
 * Scene 533: the player's lives, with the button that refills them (508/83).
 */
public class LivesScene extends ListSceneBase {

	public LivesScene(HomeScene parent, int kind, int subKind, SceneArgs args) {
		super(parent, kind, subKind, args);
		this.setAbbreviatedTitle("SceneLives");
	}

	@Override
	protected boolean addNextItem(int itemNum, Container container, Color groupedView) {
		container.appendChild(this.createScene(83));
		// Returning false after the first item ends the list at that button.
		return false;
	}
}
