/*
 * A layout that stores orientation data (an up vector, a look vector with a direction index, and
 * an angle) and margins as plain state for subclasses and callers. It manages its children as
 * items. Adding and removing both check indexOf first, so an item is never added twice, and
 * removing an absent item does nothing.
 */
package ui.scene;

import app.ui.layout.AbstractLayout;
import app.vecmath.Vector3;
import app.collection.EntityList;

public class OrientedElement extends AbstractLayout {

	protected float marginLeft;
	protected float marginTop;
	protected float marginRight;
	protected float marginBottom;
	
	private float angle;
	
	/**
	 * Defaults: up along +Y, and look at (0, 0.5, 0) with direction index 0.
	 */
	private Vector3 upDirection = new Vector3(0, 1, 0);
	private Vector3 lookDirection = new Vector3(0, 0.5f, 0);

	private int directionIndex = 0;

	public OrientedElement(SceneController controller, int entryId, int flags) {
		super(controller, entryId, flags);

		setAxisModes(2, 2, 2);
		setLayer(0, true);
		setFlags(16);
	}

	public final void copyUpDirection(Vector3 dest) {
		// Copies into dest, so callers cannot change the stored up vector through it.
		dest.copyFrom(upDirection);
	}

	public final float getAngle() {
		return angle;
	}
	
	protected final Vector3 getLookDirection() {
		// Returns the stored vector itself rather than a copy, so changes made to it change this
		// element's look direction.
		return lookDirection;
	}

	protected final int getDirectionIndex() {
		return directionIndex;
	}

	public final int getItemCount() {
		return getChildCount();
	}

	public void removeItem(AnimatedView animatedEntity) {
		int index = indexOf(animatedEntity);
		if (index != -1) {
			removeChild(animatedEntity);
		}
	}

	public final void removeAllItems(EntityList items) {
		int actualSize = items.size();

		for (int i = 0; i < actualSize; i++) {
			// Every entry must be an AnimatedView; any other type makes the cast throw partway
			// through, leaving the earlier items already removed.
			AnimatedView item = (AnimatedView)items.get(i);
			removeItem(item);
		}
	}

	public void setUpDirection(Vector3 path3) {
		upDirection.copyFrom(path3);
	}

	public void setMargins(float left, float up, float right, float down) {
		marginLeft = left;
		marginTop = up;
		marginRight = right;
		marginBottom = down;
	}

	public void setAngle(float middle) {
		angle = middle;
	}

	public void setLookDirection(Vector3 middle, int direction) {
		// The vector is copied in, so later changes to middle do not reach this element.
		lookDirection.copyFrom(middle);
		directionIndex = direction;
	}

	public boolean addItemIfAbsent(AnimatedView animatedEntity) {
		int index = indexOf(animatedEntity);
		// Returns true only when the item was absent and has been added.
		if (index == -1) {
			addChild(animatedEntity);
			return true;
		}
		return false;
	}

	public final void addAllItems(EntityList items) {

		int actualSize = items.size();

		for (int i = 0; i < actualSize; i++) {
			// Items already present are skipped, so an item listed twice is added once.
			AnimatedView item = (AnimatedView)items.get(i);
			addItemIfAbsent(item);
		}
	} 
}
