/*
 * Action-id checks: anyAccepts answers for one node as an int, and allAccept answers for an action
 * alone.
 */
package ui.scene;

import app.scene3.SceneNode;

public interface WidgetPredicate {

	public int anyAccepts(SceneNode item, int actionId);
	public boolean allAccept(int actionId);
}
