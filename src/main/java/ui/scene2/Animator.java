/*
 * Keeps the focused node, the one focused before it, and the clock used to stamp each dispatch.
 * applyHit turns a pointer event into a pick ray from its screen position along +z. The hit
 * candidates and the spatial query are reused from pass to pass. dispatch gives events outside the
 * mask to the focused node first, then routes them as usual.
 */
package ui.scene2;

import app.collection.EntityList;
import app.event.GameEvent;
import app.geometry.Ray3D;
import app.geometry.SpatialQueryNode;
import app.graphics.GraphicState;
import app.scene3.Stage;
import input.Pointer;
import input.QueuedEvent;
import time.ClockProvider;

/**
 * The input root of a scene. Pointer events are hit-tested: the root casts a pick ray through the
 * pointer and hands the event to the controllers it hits, nearest first. Other events go to the
 * active (focused) node before the usual routing. Scene space is screen pixels, so the ray runs
 * from the pointer position along +z.
 */
public class Animator
	extends SceneNode
{
	/** The hit candidates of the current pass, in the order of the query table. */
	final EntityList candidates = new EntityList(8, 16);
	final SpatialQueryNode spatialQuery = new SpatialQueryNode();

	private final ClockProvider timer;
	private SceneNode activeNode;
	private SceneNode inactiveNode;

	public Animator(Stage stage, int layer, ClockProvider timer)
	{
		super(stage, layer);
		this.timer = timer;
		// Builds the child list when the root is created. The copy constructor does not call it.
		ensureChildren();
	}

	public Animator(Animator other)
	{
		super(other);
		// A copy shares the clock but starts with no active or inactive node.
		this.timer = other.timer;
	}

	@Override
	public Object copy()
	{
		return new Animator(this);
	}

	/**
	 * A snapshot of this root for the nodes of one dispatch: the root and the time of the pass.
	 */
	GraphicState createState()
	{
		// The time is read once, so every node in the dispatch sees the same time.
		return new State(this, timer.currentTime());
	}

	/**
	 * Sets the pick ray through the event's pointer and returns whether the event is a press.
	 */
	boolean applyHit(QueuedEvent evt, Ray3D ray)
	{
		Pointer pointer = evt.getPointer();
		ray.setRay(pointer.getX(), pointer.getY(), 0.0F, 0.0F, 0.0F, 1.0F);
		// Type 16 counts as the press.
		return evt.type == 16;
	}

	public final SceneNode getActiveNode()
	{
		return activeNode;
	}

	/**
	 * The node that had the focus before the active one.
	 */
	public final SceneNode getInactiveNode()
	{
		return inactiveNode;
	}

	public void setActiveNode(SceneNode node)
	{
		// Setting the same node again leaves the previous node unchanged, so getInactiveNode
		// always gives a different node or null.
		if (node != activeNode)
		{
			inactiveNode = activeNode;
			activeNode = node;
		}
	}

	@Override
	public void dispatch(GameEvent evt)
	{
		// Non-pointer events reach the focused node first; routing stops if it consumes them.
		SceneNode focus = activeNode;
		// The focused node is tried only when the event has none of the mask bits set, a focus
		// exists that is not this root, and that focus accepts the event.
		if ((evt.type & 0x1bf0) == 0 && focus != null && focus != this && focus.acceptsEvent(evt))
		{
			focus.dispatchEvent(evt);
			if (evt.consumed) return;
		}
		super.dispatch(evt);
	}

	/**
	 * The graphics state of one pass.
	 */
	static final class State
		implements GraphicState
	{
		final Animator root;
		final long time;

		State(Animator root, long time)
		{
			this.root = root;
			this.time = time;
		}
	}
}
