/*
 * An overlay scene that only sets its abbreviated title; OverlayScene does everything else with
 * the arguments passed on unchanged.
 */
package app.scene;

import ui.scene.SceneArgs;

/**
 * Scene 520: a plain overlay scene.
 */
public class SceneContextNode extends OverlayScene {

	public SceneContextNode(HomeScene parent, int kind, int subKind, SceneArgs args) {
		super(parent, kind, subKind, args);
		this.setAbbreviatedTitle("SceneContext");
	}
}
