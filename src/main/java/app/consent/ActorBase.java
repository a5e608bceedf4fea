/*
 * An abstract action with an integer state and phase, plus owner, layer, slot and scale values
 * that are fixed at construction. activate, deactivate and detach register the action with its
 * owner, or remove it, depending on flag checks. The attached field links these calls: deactivate
 * clears it, and detach reads it. tryPlace and tryRemove set or clear an icon, keyed by the event
 * source's layer, on the overlay of the scene's active sprite. createCommand returns slot and
 * scale to the caller through arrays the caller supplies.
 */
package app.consent;
import app.graphics.DrawContext;

import app.action.BaseAction;
import app.game.GameScene;
import app.draw.DrawList;
import app.render.Layered;
import app.resource.ExtendedBankListener;
import app.resource.ResourceBank;
import ui.scene.PagerView;
import ui.scene.SceneBase;

public abstract class ActorBase extends BaseAction implements Layered, ExtendedBankListener
{
	/**
	 * Starts at 0. onToggle sets it to 3 or 1, markReady sets 2 and reset sets 0; getStateFor
	 * returns it whatever context is passed.
	 */
	private int state;
	/**
	 * Starts at 2. A successful tryPlace sets 0, deactivate sets 1 and detach sets 2 again.
	 */
	private int phase;
	private final Capabilities owner;
	private final int layer;
	private final int slot;
	private final float scale;
	/**
	 * Set by activate and cleared by deactivate; detach deactivates the owner entry only while
	 * this is false.
	 */
	private boolean attached;

	public ActorBase(Capabilities owner, int layer, int slot, float scale)
	{
		this.state = 0;
		this.phase = 2;
		this.owner = owner;
		this.layer = layer;
		this.slot = slot;
		this.scale = scale;
	}

	@Override
	public void onBankLoaded(ResourceBank bank, GameScene scene)
	{
	}

	public void onToggle(Object obj, boolean z)
	{
		setState(z ? 3 : 1);
	}

	protected void onPrepare(GameScene scene, DrawList drawList)
	{
	}

	@Override
	public void onBankChanged(ResourceBank bank)
	{
	}

	/**
	 * With flag 4 the state is reset to 1 before any placement is tried, so the reset stays even
	 * when placement then fails. The phase moves to 0 only on success.
	 */
	protected boolean tryPlace(GameScene scene, PointerEvent event)
	{
		if (hasFlag(4)) {
			setState(1);
		}

		SceneBase matrixRef = scene.getActiveSprite();
		PagerView matrixRef2 = matrixRef.createOverlay();
		// instanceof is false for a null overlay, so a null overlay makes this return false.
		if (!(matrixRef2 instanceof PagerView)) {
			return false;
		}

		int sourceLayer = event.getSource().getLayer();
		matrixRef2.setIconFor(sourceLayer, event, matrixRef.getZOrder());
		setPhase(0);
		return true;
	}

	/**
	 * Clears the icon only when the overlay's entry for the event source's layer is this very
	 * event object, compared by reference; null and -1 are passed as the cleared values.
	 */
	protected boolean tryRemove(GameScene scene, PointerEvent event)
	{
		SceneBase matrixRef = scene.getActiveSprite();
		PagerView matrixRef2 = matrixRef.createOverlay();
		if (!(matrixRef2 instanceof PagerView)) {
			return false;
		}

		int sourceLayer = event.getSource().getLayer();
		if (matrixRef2.getStyleChild(sourceLayer) != event) {
			return false;
		}

		matrixRef2.setIconFor(sourceLayer, null, -1);
		return true;
	}

	@Override
	public final int getLayer()
	{
		return this.layer;
	}

	public void activate(Object obj)
	{
		this.attached = true;
		getOwner().setActionActive(this, true);
	}

	public void deactivate(Object obj)
	{
		this.attached = false;
		if (hasFlag(1)) {
			getOwner().addAction(this);
		}

		setPhase(1);
	}

	/**
	 * Steps run in order: deactivate the owner entry if needed, remove the action, set phase 2,
	 * then possibly mark ready, which sets the state to 2.
	 */
	public void detach(Object obj)
	{
		if (hasFlag(16) && !this.attached) {
			getOwner().setActionActive(this, false);
		}

		if (hasFlag(1)) {
			getOwner().removeAction(this);
		}

		setPhase(2);
		if (hasFlag(2)) {
			markReady(null);
		}

	}

	public void reset(Object obj)
	{
		setState(0);
	}

	protected void onAttach(PointerEvent event)
	{
	}

	/**
	 * Always 0, and final, so subclasses cannot report other flags here.
	 */
	@Override
	public final int getFlags()
	{
		return 0;
	}

	public void markReady(DrawContext context)
	{
		setState(2);
	}

	public int getStateFor(DrawContext context)
	{
		return getState();
	}

	public void destroy()
	{
	}

	protected final int getState()
	{
		return this.state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	protected final int getPhase()
	{
		return this.phase;
	}

	protected void setPhase(int phase)
	{
		this.phase = phase;
	}

	public final Capabilities getOwner()
	{
		return this.owner;
	}

	protected PointerEvent resolveFrame(GameScene scene, AttributeArray command)
	{
		return command.resolve(scene);
	}

	/**
	 * Writes the slot and scale into index 0 of the caller's arrays, so both arrays need a length
	 * of at least 1; the other constructor arguments are fixed values.
	 */
	protected AttributeArray createCommand(DrawContext context, int[] slots, float[] scales)
	{
		Capabilities capabilities = getOwner();
		slots[0] = getSlot();
		scales[0] = getScale();
		return new AttributeArray(capabilities, this, capabilities.getCommandTarget(), 1650, 0);
	}

	public float getBaseScale()
	{
		return 0.0f;
	}

	public final int getSlot()
	{
		return this.slot;
	}

	public final float getScale()
	{
		return this.scale;
	}

	public float getOffset()
	{
		return 0.0f;
	}
}
