/*
 * A navigable scene that shows itself only while the context's cloud node reports overlays, and
 * polls the first overlay when the layer leaves mode 2.
 */
package app.scene;

import app.collection.EntityList;
import app.game.GameContext;
import app.scene5.SceneNode;
import app.scene5.CloudPollable;
import ui.scene.ViewParams;

public class StateWatchScene extends NavigableScene {

	private final SceneNode evaluator;
	/**
	 * A reused buffer, cleared before each collection so that results do not pile up.
	 */
	private EntityList itemBuffer = new EntityList(2, 4);

	public StateWatchScene (HomeScene parent, int kind, int subKind, ViewParams layout) {
		super(parent, kind, subKind, layout);
		GameContext session = parent.getContext();
		evaluator = session.getCloud();
	}

	@Override
	protected void onLayerChanged (int newMode, int oldMode) {
		if (oldMode == 2) {
			EntityList items = itemBuffer;
			items.clear();
			if (evaluator.collectOverlays(items, 1) > 0) {
				CloudPollable overlay = (CloudPollable) items.getAt(0);
				overlay.poll();
			}
		}
	}

	@Override
	protected void onStatusChanged (int flags) {
		super.onStatusChanged(flags);
		EntityList items = itemBuffer;
		items.clear();
		boolean itemsExist = evaluator.collectOverlays(items, 1) > 0;
		// setVisible is called only when flag 1024 differs from whether any overlay exists.
		if (hasFlag(1024) != itemsExist) {
			setVisible(itemsExist);
		}
	}
}
