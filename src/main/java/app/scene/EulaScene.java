/*
 * Titled-text scene for the licence, built from two fixed indices and given its own abbreviated
 * title.
 */
package app.scene;

import ui.scene.SceneArgs;

/**
 * Scene 547: the end-user licence, as a titled text with the licence title and text.
 */
public class EulaScene extends SceneTitledText {

	public EulaScene(HomeScene parent, int kind, int subKind, SceneArgs args) {
		super(parent, kind, subKind, SceneTitledText.fromIndices(1633838453, 1702196341));
		this.setAbbreviatedTitle("SceneEula");
	}
}
