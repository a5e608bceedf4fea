/*
 * Only sets the abbreviated title "ScenePanelGrid" after PanelBase's constructor, which receives
 * scene, id, justify and layout unchanged; nothing else differs from PanelBase.
 */
package app.panels;

import app.scene.HomeScene;
import app.tool.ItemContext;
import app.tool.PanelBase;

/**
 * Tool panel 578: a PanelBase whose layout the owning tool fills with its items. (Not the
 * editor's vertex handle, app.tool.GridPanel.)
 */
public class GridPanel extends PanelBase {

	public GridPanel(HomeScene scene, int id, int justify, ItemContext layout) {
		super(scene, id, justify, layout);
		setAbbreviatedTitle("ScenePanelGrid");
	}
}
