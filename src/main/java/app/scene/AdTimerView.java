/*
 * Purchase-code button that adds no behaviour of its own to NavigableScene.
 */
package app.scene;

import ui.scene.ViewParams;

/**
 * Button 508/60, the purchase-code entry of the store menu; the menu acts on its press.
 */
public class AdTimerView extends NavigableScene {

	public AdTimerView(HomeScene parent, int kind, int subKind, ViewParams params) {
		super(parent, kind, subKind, params);
	}
}
