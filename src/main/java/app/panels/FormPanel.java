/*
 * Only sets the abbreviated title "ScenePanelForm" after PanelBase's constructor, which receives
 * scene, id, justify and layout unchanged.
 */
package app.panels;

import app.scene.HomeScene;
import app.tool.ItemContext;
import app.tool.PanelBase;

/**
 * Tool panel 582: a PanelBase whose layout the owning tool fills with its items.
 */
public class FormPanel extends PanelBase {

	public FormPanel(HomeScene scene, int id, int justify, ItemContext layout) {
		super(scene, id, justify, layout);
		setAbbreviatedTitle("ScenePanelForm");
	}
}
