/*
 * Callbacks ListView uses to veto a click, forward picks, and report layout.
 */
package app.tool;

import app.scene3.SceneNode;

public interface SelectionListener { // 列表选中监听器

	boolean onAction(ListView view, int x, int y, Object data);
	
	boolean canSelect(ListView view, SceneNode node);
	
	void onAttached(ListView view);
	
}
