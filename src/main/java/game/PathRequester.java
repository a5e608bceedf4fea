/*
 * Issues path requests for one LevelScreen through a UnitHandle and tracks whether the last
 * request is still active. A request is active while it has a target and the screen's elapsed time
 * is below a deadline set from the path length. Requests pass through one MoveOrder shared by all
 * instances and are played on the screen's view at once.
 */
package game;

import app.units.MoveOrder;
import app.units.UnitHandle;

public class PathRequester {
	/**
	 * Shared by all instances, and its counter is read right after play, so requests must not
	 * overlap.
	 */
	private static final MoveOrder	sharedResult	= new MoveOrder();
	private int						timeLimit;
	private UnitHandle				pathfinder		= new UnitHandle();
	private int						lastTarget		= -1;
	private final LevelScreen				owner;

	public PathRequester(LevelScreen map) {
		this.owner = map;
	}

	public final boolean isActive() {
		return this.pathfinder.hasTarget() && this.owner.getElapsed() < timeLimit;
	}

	public final boolean requestPath(int fromIndex, int fromCell, int toCell, int priority, boolean deepOnly, int[] storedLength) {
		boolean result = false;
		if (toCell != -1) {
			boolean go = isActive();
			// An active request is only replaced by one of at least the same priority
			if (!go || priority >= pathfinder.getPriority()) {
				// Any old target, active or expired, is cancelled before the handle is reused.
				if (go || pathfinder.hasTarget()) {
					cancel();
				}

				sharedResult.setTargetAndListener(fromIndex, toCell, 1.0f, 0.0f, priority, deepOnly, pathfinder);

				owner.getView().play(sharedResult);

				if (pathfinder.hasTarget()) {
					lastTarget		= fromCell;

					// deepOnly requests get no deadline, since both length and limit are
					// Integer.MAX_VALUE. Otherwise the limit is elapsed plus the counter, so
					// elapsed 100 and counter 40 gives 140.
					int pathLength	= deepOnly ? Integer.MAX_VALUE : sharedResult.getCounter();

					timeLimit		= deepOnly ? Integer.MAX_VALUE : (int) (owner.getElapsed() + pathLength);

					if (storedLength != null) {
						storedLength[0] = pathLength;
					}
					result = true;
				}
			}
		}
		return result;
	}

	public final boolean requestPathFromHere(int fromIndex, int toCell, int precis, boolean deepOnly, int[] storedLength) {
		// fromCell -1 is what gets recorded as the last target.
		return requestPath(fromIndex, -1, toCell, precis, deepOnly, storedLength);
	}

	public void cancel() {
		this.pathfinder.update();
	}
}
