/*
 * Callbacks InteractiveNode calls during pointer events: canDrop on event 16, dragOver on 256,
 * drop after a successful hit.
 */
package ui.scene2;

import app.vecmath.Vector3;
import input.Pointer;

public interface Interactor
{
	boolean canDrop(app.scene3.SceneNode sceneNode, Vector3 vec, Pointer pointer);

	void drop(app.scene3.SceneNode sceneNode, Vector3 vec);

	boolean dragOver(app.scene3.SceneNode sceneNode, Vector3 vec, Pointer pointer);

	void adjust(app.scene3.SceneNode sceneNode, Vector3 vec, Vector3 vec1, boolean flag);
}
