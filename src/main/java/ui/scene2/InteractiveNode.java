/*
 * The node registers itself as its own listener, so events reaching SceneNode.dispatchEvent come
 * back to onEvent here. On event 128 with flag 2097152 set and a pointer whose id differs from the
 * stored index, updateHit hit-tests the pointer against the inner node. A successful hit goes to
 * handleHit, which places the inner node through the Interactor or by translation. Events 16 and
 * 256 pass the pointer position to canDrop or dragOver. setInteractor and insertChild pass the
 * current Interactor to InteractiveHost descendants.
 */
package ui.scene2;

import app.scene3.GameObject;
import app.scene3.Stage;
import app.vecmath.Vector3;
import app.collection.EntityList;
import app.event.GameEvent;
import input.InputEventListener;
import input.Pointer;
import input.QueuedEvent;
import ui.scene.WidgetPredicate;

/**
 * Node that moves its inner node to pointer hits and hands drag and drop events to its Interactor.
 */
public class InteractiveNode
	extends SceneNode
	implements InteractiveHost, WidgetPredicate, InputEventListener
{
	/**
	 * Pointer id of the last hit that handleHit applied; -1 until the first one.
	 */
	private int lastPassIndex = -1;

	/**
	 * Scratch vectors reused by every updateHit call instead of allocating per hit test.
	 */
	private final Vector3 bufferA = new Vector3(), bufferB = new Vector3();
	private Interactor interactor;

	public InteractiveNode(Stage renderer, int layer)
	{
		super(renderer, layer);
		// Routes events from SceneNode.dispatchEvent back to this node's onEvent.
		setListener(this);
	}

	public InteractiveNode(InteractiveNode other)
	{
		super(other);
		setListener(this);
		// The copy refers to the same Interactor object as the original.
		interactor = other.interactor;
	}

	protected final void updateHit(Pointer pointer, int value)
	{
		GameObject rootScene = getRootScene();

		Vector3 start = bufferA;
		Vector3 scrolled = bufferB;
		// hitTest fills both vectors, but only the second one is passed on to handleHit.
		boolean result = rootScene.hitTest(pointer, inner, start, scrolled);

		if (result)
		{
			handleHit(pointer, value, scrolled);
		}
	}

	protected void handleHit(Pointer pointer, int value, Vector3 coordinates)
	{
		app.scene3.SceneNode inner = getInner();

		// An Interactor decides where the dropped node goes; without one, the inner node is
		// translated by the hit coordinates.
		if (interactor != null)
			interactor.drop(inner, coordinates);
		else
			inner.prepareMatrix().translateByVec(1, coordinates);

		// Marks the inner node's parent dirty so the changed placement is picked up.
		inner.getParent3().markDirty();
		lastPassIndex = pointer.getId();
	}

	public final Interactor getInteractor()
	{
		return interactor;
	}

	protected final int getLastPassIndex()
	{
		return lastPassIndex;
	}

	/**
	 * True when the pointer is not the one whose id SceneNode.dispatchEvent recorded in index on
	 * event 16.
	 */
	protected boolean isStale(Pointer pointer)
	{
		return pointer.getId() != getIndex();
	}

	@Override
	public void onEvent(GameEvent evt, SceneNode node)
	{
		if (node == this)
		{
			Pointer pointer;
			Vector3 start;

			int id, cursor;

			// Only cases 16 and 256 reach Vector3.releaseOne(), which pairs with their obtain().
			// Every other path returns before obtaining.
			switch (evt.type)
			{
				case 32:
					if (!hasFlag(2097152))
					{
						return;
					}

					evt.consume(this);
					return;
				case 128:
					if (!hasFlag(2097152))
					{
						return;
					}

					pointer = ((QueuedEvent) evt).getPointer();
					if (isStale(pointer))
					{
						updateHit(pointer, -2);
					}

					evt.consume(this);
					return;
				case 16:
					pointer = ((QueuedEvent) evt).getPointer();
					boolean attached = hasFlag(2097152);

					if (attached)
					{
						evt.consume(this);
						pointer.handle();
					}

					// An attached node has already consumed the event above, even when there is no
					// Interactor to notify.
					if (interactor == null) return;

					start = Vector3.obtain();
					pointer.applyTo(start);
					interactor.canDrop(getInner(), start, pointer);
					break;
				case 256:
					id = getIndex();
					cursor = ((QueuedEvent) evt).getPointer().getId();

					// Skips the pointer that pressed this node; only other pointers dragging over
					// it reach dragOver.
					if (id == cursor || interactor == null) return;

					Pointer pointer2 = ((QueuedEvent) evt).getPointer();
					start = Vector3.obtain();
					pointer2.applyTo(start);

					interactor.dragOver(getInner(), start, pointer2);
					break;
				default:
					return;
			}

			Vector3.releaseOne();
		}
	}

	@Override
	public Object copy()
	{
		return new InteractiveNode(this);
	}

	@Override
	public app.scene3.SceneNode insertChild(int index, app.scene3.SceneNode child)
	{
		// A newly inserted InteractiveHost child takes the current Interactor before it is linked
		// in.
		if (child instanceof InteractiveHost)
			((InteractiveHost) child).setInteractor(interactor);
		return super.insertChild(index, child);
	}

	@Override
	public int anyAccepts(app.scene3.SceneNode node, int command)
	{
		// Returns 1 for any node and command, so queryBehavior yields 1 whenever this node acts as
		// the behavior.
		return 1;
	}

	@Override
	public void setInteractor(Interactor interactor)
	{
		this.interactor = interactor;

		EntityList list = new EntityList();
		// Every collected node other than this one must implement InteractiveHost, or the cast
		// below throws ClassCastException.
		Capabilities.fillChildren(this, list);
		int csize = list.size();
		app.scene3.SceneNode node;

		for (int i = 0; i < csize; i++)
		{
			node = (app.scene3.SceneNode) list.get(i);
			if (node != this) ((InteractiveHost) node).setInteractor(interactor);
		}
	}

	@Override
	public boolean allAccept(int type)
	{
		return true;
	}

	@Override
	public void setInner(app.scene3.SceneNode inner)
	{
		super.setInner(inner);
		// Flag 1048576 set alone (of the 0x300000 pair) makes SceneNode.dispatchEvent call
		// joinParent on event 16.
		setPinned(inner != null);
	}
}
