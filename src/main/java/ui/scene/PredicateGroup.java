/*
 * A list of predicates that answers as one. anyAccepts gives 1 when at least one member returns
 * nonzero, and allAccept holds only when every member agrees. Each entry is cast to
 * WidgetPredicate on use.
 */
package ui.scene;

import app.scene3.SceneNode;
import app.collection.EntityList;

public class PredicateGroup extends EntityList implements WidgetPredicate {

	public PredicateGroup(int capacity, int initialCapacity) {
		super(capacity, capacity);
	}

	@Override
	public int anyAccepts(SceneNode item, int actionId) {
		int actual = size();
		boolean anyAccepts = false;
		// Every member is asked even after one accepts, so all members see the call; an empty
		// group returns 0.
		for (int i = 0; i < actual; i++) {
			WidgetPredicate listener = (WidgetPredicate)get(i);
			if (listener.anyAccepts(item, actionId) != 0) {
				anyAccepts = true;
			}
		}
		return anyAccepts ? 1 : 0;
	}

	@Override
	public boolean allAccept(int actionId) {
		int actual = size();
		// Stops at the first refusal; an empty group returns true.
		for (int i = 0; i < actual; i++) {
			WidgetPredicate listener = (WidgetPredicate)get(i);
			if (!listener.allAccept(actionId)) {
				return false;
			}
		}
		return true;
	}
}
