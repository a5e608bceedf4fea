/*
 * About-list scene used for the credits, differing only in its abbreviated title.
 */
package app.scene;

import ui.scene.SceneArgs;

/**
 * Scene 538: the credits, scrolled like the about list.
 */
public class CreditsScene extends AboutScene {

	public CreditsScene(HomeScene parent, int kind, int subKind, SceneArgs args) {
		super(parent, kind, subKind, args);
		this.setAbbreviatedTitle("SceneCredits");
	}
}
