/*
 * Static helpers that walk up to SceneBase ancestors, classify element ids and convert radians to
 * degrees.
 */
package ui.scene;

import app.scene3.SceneNode;

public abstract class WidgetUtil {
	
	public static SceneBase findNextWidget(SceneNode baseNode) {

		SceneNode currentNode = baseNode;
		
		do {
			// The start node itself is never returned; the walk begins at its parent and yields
			// null past the root.
			currentNode = currentNode.getParent3();
		} while (currentNode != null && !(currentNode instanceof SceneBase));
		
		return (SceneBase)currentNode;
	}
	
	public static SceneBase findLastWidget(SceneNode baseNode) {
		
		SceneBase lastWidget = null;
		SceneNode currentNode = baseNode;
		
		SceneBase node;
		
		do {
			// Each step climbs to the next widget, so the last non-null result is the outermost
			// SceneBase ancestor, or null when there is none.
			if ((node = WidgetUtil.findNextWidget(currentNode)) instanceof SceneBase) {
				lastWidget = (SceneBase)node;
			}
			currentNode = node;
		} while (currentNode != null);
		
		return lastWidget;
	}
	
	public static boolean isActionable(int elementId) {
		
		boolean shouldAddHover = false;
		
		// Ids 5, 6, 7, 9, 10 and 11 are not actionable; every other id is.
		switch (elementId) {
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
			break;
		default:
			shouldAddHover = true;
			break;
		}
		
		return shouldAddHover;
	}
	
	public static float toDegrees(float radians) {
		
		float degrees = radians * 57.295776F;
		
		// Results under 1e-5 degrees in size snap to 0, so 1e-7 radians (about 5.7e-6 degrees)
		// gives exactly 0.
		if (Math.abs(degrees) < 1e-05f) {
			degrees = 0;
		}
		
		return degrees;
	}
}
