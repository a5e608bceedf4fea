/*
 * Shows six buttons that rotate the owning tool's model. onLayoutFinished creates one button per
 * id and tags it with that id as its hash. canAttachChild maps a clicked hash back to its index,
 * which picks the axis at the same position in toolIcons.
 */
package app.tool;

import app.render.RotatedNode;
import app.scene.HomeScene;
import app.scene3.GameObject;
import app.scene3.SceneNode;
import app.vecmath.Vector3;
import font.render.Color;
import model.ScaledItem;
import ui.scene.AnimatedView;
import ui.scene.SceneController;
import app.util.ArrayUtil;

public class ToolbarPanel extends PanelBase {
	
	/**
	 * Parallel to toolIcons: entry i here selects axis i there, so both arrays must keep the same
	 * length and order.
	 */
	private static final int[] toolIds = new int[] {
		1986618994,
        1986617953,
		1986620517,
        1986622057,
        1986622575,
        1986617967
	};
	
	private static final Vector3[] toolIcons = new Vector3[] {
		Vector3.NEG_UNIT_Z,
			Vector3.UNIT_Z,
			Vector3.UNIT_X,
			Vector3.NEG_UNIT_X,
			Vector3.NEG_UNIT_Y,
		Vector3.UNIT_Y,
	};
	
	private float iconScale = 5;
	
	public ToolbarPanel(HomeScene scene, int id, int justify, ItemContext layout) {
		super(scene, id, justify, layout);
	}

	@Override
	public void onLayoutFinished() {
		super.onLayoutFinished();
		SceneController controller = getGame();
		Color color = getContentLayout().getStyle();
		int length = toolIds.length;
		
		for(int i=0; i<length; ++i) {
			int id = toolIds[i];
			AnimatedView element = createSceneWith(1, controller.createDrawable(id), color);
			element.setHash(id);
			appendChild(element);
		}
	}
	
	@Override
	protected boolean canAttachChild(SceneNode node) {
		boolean handled = super.canAttachChild(node);
		if(!handled) {
			int index = ArrayUtil.indexOfInt(toolIds, node.getHash());
			if(index != -1) {
				AbstractSceneTool owner = getOwner();
				GameObject model = owner.getScene3();
				RotatedNode rotated = model.getRotatedNode();
				// Nothing happens, not even a change notification, when the model has no rotated
				// node.
				if(rotated != null) {
					float scale1 = this.iconScale;
					// The amount is iconScale times the model's own scale for a ScaledItem, for
					// example 5 × 2 = 10.
					float scale2 = scale1;
					if(model instanceof ScaledItem) {
						ScaledItem item = (ScaledItem) model;
						float scale3 = item.getScale();
						scale2 *= scale3;
					}
					Vector3 direction = toolIcons[index];
					rotated.rotateAround(direction, scale2);
					notifyChanged();
				}
			}
		}
		return handled;
	}
	
	
}
