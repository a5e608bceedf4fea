/*
 * Only sets the abbreviated title "ScenePanelChart" after PanelBase's constructor, which receives
 * scene, id, justify and layout unchanged.
 */
package app.panels;

import app.scene.HomeScene;
import app.tool.ItemContext;
import app.tool.PanelBase;

/**
 * Tool panel 580: a PanelBase whose layout the owning tool fills with its items.
 */
public class ChartPanel extends PanelBase {

	public ChartPanel(HomeScene scene, int id, int justify, ItemContext layout) {
		super(scene, id, justify, layout);
		setAbbreviatedTitle("ScenePanelChart");
	}
}
