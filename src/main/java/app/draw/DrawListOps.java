/*
 * Copies the asset pair of each TargetRef in an entity list into a draw list, in list order.
 */
package app.draw;

import app.collection.EntityList;

/**
 * Helpers that fill draw lists.
 */
public final class DrawListOps {

	private DrawListOps() {
	}

	/**
	 * Adds the asset pair of every TargetRef in items, so their icons are loaded with the list.
	 */
	public static void appendProducts(DrawList list, EntityList items) {
		int count = items.size();
		for (int i = 0; i < count; i++) {
			Object item = items.get(i);
			// Other elements, null ones included, are skipped.
			if (item instanceof TargetRef) {
				TargetRef target = (TargetRef) item;
				list.add(target.getTargetId(), target.getTargetFlags());
			}
		}
	}
}
