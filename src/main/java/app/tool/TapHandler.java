/*
 * Declares one callback that receives a selected scene node.
 */
package app.tool;

import app.scene3.SceneNode;

public interface TapHandler {
	
	void onSelected(SceneNode item);
	
}
