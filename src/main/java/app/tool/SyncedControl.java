package app.tool;

import app.scene.HomeScene;
import app.scene.OverlayScene;

public abstract class SyncedControl extends OverlayScene{

	/**
	 * -2 means nothing is cached, and refresh pushes no state until a value is set.
	 */
	private int cachedIndex = -2;
	private final AbstractSceneTool owner;

	public SyncedControl(
		HomeScene parent,
		int custom0, int custom1,
		ItemContext inputAttrs
	){
		super(parent, custom0, custom1, inputAttrs);
		owner = inputAttrs.tool;
	}

	/**
	 * Editor panels start idle, not showing as other overlay scenes do, since
	 * AbstractSceneTool.setActiveEditor refuses a panel that is showing.
	 */
	@Override
	protected int getExtraDepth(){ return 0; }

	protected int getCachedIndex(){ return cachedIndex; }
	protected final AbstractSceneTool getOwner(){ return owner; }

	public void setCachedIndex(int value){ cachedIndex = value; }

	/** Reports a change made in the panel. */
	protected void notifyChanged(){
		/* Push the cached index to the tool when it differs */

		final AbstractSceneTool owner = getOwner();
		// The state is pushed only when the tool has no extra entries and the value differs, so an
		// unchanged state is not reapplied.
		if(owner.getExtraCount() == 0){
			final int state = getCachedIndex();
			if(state != -2 && state != owner.getPendingState()){
				owner.setPendingState(state);
			}
		}
	}
}
