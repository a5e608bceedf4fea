/*
 * Declares a tool panel that only hands its scene, id, justification and layout to PanelBase and
 * sets its short title.
 */
package app.panels;

import app.scene.HomeScene;
import app.tool.ItemContext;
import app.tool.PanelBase;

/**
 * Tool panel 577: a PanelBase whose layout the owning tool fills with its items.
 */
public class ScrollPanel extends PanelBase {

	public ScrollPanel(HomeScene scene, int id, int justify, ItemContext layout) {
		super(scene, id, justify, layout);
		setAbbreviatedTitle("ScenePanelScroll");
	}
}
