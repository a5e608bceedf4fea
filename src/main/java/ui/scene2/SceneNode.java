/*
 * Wraps an inner app.scene3 node and adds event routing and grouping on top of it. dispatch first
 * tries the Animator set by setRoot, raising the static nestDepth and then running layoutPass for
 * pointer events (type bits 0x1bf0) or forwarding other events to the root. When the root does not
 * take the event, dispatchEvent runs the listener, the inner node and the behavior logic, and
 * unconsumed non-pointer events go to scene children from last to first. A node with a children5
 * list groups nodes: joinParent inserts a node into its nearest such ancestor, whose layoutMode
 * picks replacing one child (1) or accumulating (2).
 */
package ui.scene2;

import app.geometry.Ray3D;
import app.geometry.SpatialQueryNode;
import app.geom.Transform;
import app.graphics.GraphicState;
import app.render2.RenderUtil;
import app.render2.StyledNode;
import app.scene3.DirtyFlags;
import app.scene3.GameObject;
import app.scene3.Stage;
import app.util.FilteredBuffer;
import app.collection.EntityList;
import app.collections.LargeTable;
import app.input.GameEventData;
import app.event.GameEvent;
import input.EventMatcher;
import input.InputEventListener;
import input.InputManager;
import input.Pointer;
import input.QueuedEvent;
import ui.scene.PredicateGroup;
import ui.scene.SceneBase;
import ui.scene.WidgetPredicate;

public class SceneNode
	extends app.scene3.SceneNode
{
	/**
	 * Depth of nested root dispatches. layoutPass indexes contexts and states with nestDepth - 1,
	 * so only depths 1 and 2 fit the two-entry arrays.
	 */
	static int nestDepth;
	/**
	 * Per-level scratch shared by all nodes; the level-0 arrays are handed to the pointer through
	 * setOutputs.
	 */
	private static final Ray3D[] contexts = new Ray3D[2];
	private static final GraphicState[] states = new GraphicState[2];
	private static final EventMatcher scratchPass = new EventMatcher();
	/**
	 * Shared buffer that findSibling refills on each call; its result is read before the next call
	 * clears it.
	 */
	private static final EntityList scratchList = new EntityList(16, 32);
	private Animator root;
	/**
	 * Integer.MIN_VALUE means no state. With it, acceptsEvent(int) rejects every type, while
	 * acceptsEvent(GameEvent) skips the value check and accepts.
	 */
	private int state = Integer.MIN_VALUE;
	/**
	 * dispatchEvent runs its value-event branch only when the event type equals this mask exactly.
	 */
	private int eventMask = 1;
	private int kind = -1;
	private int extra = -1;
	/**
	 * Read by insertChild: 0 keeps no list, 1 holds a single child that a new insert replaces, and
	 * 2 accumulates children.
	 */
	int layoutMode = 0;

	/**
	 * Pointer id recorded when a pinned node joins its holder on event 16; -1 before that.
	 */
	private int index = -1;
	protected app.scene3.SceneNode inner;
	protected InputEventListener listener;
	protected WidgetPredicate behavior;

	private Object payload;
	/**
	 * Non-null marks this node as a group holder (isManaged). getChildren hands it to descendants
	 * that have no list of their own.
	 */
	private EntityList children5;
	/**
	 * Set while propagateLayout walks the children, so a child list that leads back here does not
	 * recurse without end.
	 */
	private boolean propagating;

	static
	{
		for (int i = 0; i < 2; i++)
		{
			contexts[i] = new Ray3D();
		}
	}

	public SceneNode(Stage stage, int layer)
	{
		super(stage, 10, layer);
		setLayer(0, true);
		// 25165840 is 16777216 + 8388608 + 16, so by default addPainter, addStyle and
		// addStyleOwned keep the given objects instead of copying them.
		addFlag(25165840);

		if (getRenderContext().hasOption(32))
		{
			addFlag(33554432);
		}

		setRenderFlags(31743);
	}

	/**
	 * The copy starts without inner, listener, behavior and root, keeps index at -1, and has flag
	 * 2097152 cleared, so it is not attached to any holder.
	 */
	public SceneNode(SceneNode other)
	{
		super(other);

		inner = null;
		listener = null;
		behavior = null;

		state = other.state;
		eventMask = other.eventMask;
		kind = other.kind;
		extra = other.extra;
		payload = other.payload;

		if (other.children5 != null)
		{
			children5 = (EntityList) other.children5.copy();
		}

		layoutMode = other.layoutMode;
		removeFlag(2097152);
	}

	protected static void renderChild(QueuedEvent evt, SceneNode node, Ray3D context,
									  SpatialQueryNode renderList)
	{
		RenderUtil.renderChild(node, node.worldMatrix, context, renderList);
	}

	/**
	 * Appends each entry's inner node to out, in list order, and returns how many were appended.
	 * Every entry must be a ui.scene2 SceneNode.
	 */
	public static int gatherParents(EntityList list, EntityList out)
	{
		int cnt = list.size();

		for (int i = 0; i < cnt; i++)
		{
			out.add(((SceneNode) list.get(i)).inner);
		}

		return cnt;
	}

	// Collects the root's hit candidates for this nesting level and dispatches the event to each of them in order.
	private void layoutPass(QueuedEvent evt)
	{
		Pointer p = evt.getPointer();
		int lvl = nestDepth - 1;
		Ray3D context = contexts[lvl];
		states[lvl] = root.createState();
		boolean isPress = root.applyHit(evt, context);
		// Only the outermost level hands the shared context and state arrays to the pointer.
		if (lvl == 0)
		{
			p.setOutputs(contexts, states);
		}
		p.setControllerIndex(lvl);

		EntityList dst = root.candidates;
		SpatialQueryNode renderList = root.spatialQuery;
		// The matcher's event is set only at level 0; a nested pass reuses the outer event.
		if (lvl == 0) scratchPass.setEvent(evt);
		// Cleared first so candidates left from an earlier pass are not dispatched again.
		dst.clear();
		renderList.initWith(dst, scratchPass, 0);

		root.renderSelf(evt, context, renderList);

		int targetEnd = dst.size();
		LargeTable renderCtx = renderList.getTable();
		float distance;
		// On a press the root is moved to the last candidate slot. Its table row is swapped too,
		// so rows stay aligned with dst, and that slot's distance becomes Float.MAX_VALUE. A press
		// that hit nothing has no slot.
		if (isPress && targetEnd > 0)
		{
			int src = targetEnd - 1;
			if (targetEnd > 1)
			{
				int srcIndex = dst.indexOf(root);
				if (srcIndex != -1 && srcIndex != src)
				{
					dst.swap(srcIndex, src);
					renderCtx.swapEntries(srcIndex, src);
				}
			}

			distance = Float.MAX_VALUE;
			renderCtx.setValue(distance, src);
		}

		SceneNode node;
		for (int i = 0; i < targetEnd; i++)
		{
			// Stops at the first candidate that consumes the event; later, farther candidates are
			// not reached.
			if (evt.consumed) break;

			node = (SceneNode) dst.get(i);
			distance = renderCtx.valueAt(i, 0);
			// Each candidate's distance from the query table is passed to the pointer as pressure
			// before it receives the event.
			p.setPressure(distance);
			root.paintChild(evt, node);
		}

		// Restores the enclosing level's controller index; at level 0 it stays 0.
		if (lvl > 0) p.setControllerIndex(lvl - 1);
	}

	/**
	 * Adds the behavior here, then through attachBehavior on each entry of getChildList, so the
	 * behavior reaches the whole subtree.
	 */
	public void attachBehavior(WidgetPredicate behavior)
	{
		addBehavior(behavior);
		attachBehaviorToChildren(behavior);
	}

	public void setRoot(Animator root)
	{
		this.root = root;
	}

	public void propagateUp()
	{
		propagateUpFlags(0);
	}

	public void setListener(InputEventListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Only an attached node (flag 2097152) re-registers with its nearest holder. attachChild
	 * ignores duplicates and then calls createBuffer with the mode.
	 */
	public void propagateUpFlags(int mode)
	{
		if (hasFlag(2097152))
		{
			SceneNode node = getAttachedAncestor();
			if (node != null)
			{
				node.attachChild(this, mode);
			}
		}
	}

	public final void setKind(int kind)
	{
		setKindAt(kind, -1, -1);
	}

	public void releaseRoot()
	{
		Animator root = getRootNode();
		if (root != null)
		{
			// The root falls back to its inactive node only when this node is the one currently
			// active.
			if (root.getActiveNode() == this)
			{
				root.setActiveNode(root.getInactiveNode());
			}
		}
	}

	/**
	 * Makes this node its root's active node; the counterpart of releaseRoot.
	 */
	public void activate()
	{
		Animator root = getRootNode();
		if (root != null)
		{
			root.setActiveNode(this);
		}
	}

	public final void setKindAt(int kind, int extra, int extra2)
	{
		setKindData(kind, extra, extra2, null);
	}

	protected void addSubtree(EntityList out)
	{
		out.clear();
		DirtyFlags.collect(this, 0, 1049600, 0, out);
	}

	/**
	 * Resets value slot 3 before writing kind to it, then records the two extra values through
	 * setAnchor and keeps obj as the payload.
	 */
	public final void setKindData(int kind, int extra, int extra2, Object obj)
	{
		setSlot(3, -1);
		setValue(3, kind);

		setAnchor(extra, extra2);
		this.payload = obj;
	}

	protected void collectRemovable(EntityList out)
	{
		addSubtree(out);
		int count = out.size();

		// Walks backward so removeAt does not shift entries that have not been checked yet.
		for (int i = count - 1; i >= 0; i--)
		{
			if (((SceneNode) out.get(i)).getInner() instanceof SceneBase)
			{
				out.removeAt(i);
			}
		}
	}

	public final void resetKind()
	{
		setKindAt(0, -1, -1);
	}

	@Override
	public void renderEffects(Ray3D context, float index, FilteredBuffer effects)
	{
		inner.renderEffects(context, index, effects);

		Object testVal = effects.getValue();

		// After the inner node renders, a reference to it in the result is replaced with this
		// node. For a list, only its first occurrence is replaced.
		if (testVal == inner)
		{
			effects.store(this);
		}
		else if (testVal instanceof EntityList)
		{
			EntityList effectList = (EntityList) testVal;
			int headPos = effectList.indexOf(inner, 0);
			if (headPos != -1)
			{
				effectList.replaceAt(this, headPos);
			}
		}
	}

	/**
	 * Returns the collected node that sits last after reordering, or null when nothing was
	 * collected. Example: with [A, B, C] where only B has another attached ancestor, C is skipped,
	 * B moves to index 2, and B is removed and returned.
	 */
	public SceneNode findSibling()
	{
		EntityList list = scratchList;
		collectRemovable(list);
		int count = list.size();

		if (count > 0)
		{
			count -= 1;
			int dst = 0;
			SceneNode node;
			for (int i = count; i >= 0; i--)
			{
				node = (SceneNode) list.get(i);
				if (node.getAttachedAncestor() == this) continue;
				if (count - dst != i)
				{
					list.moveTo(i, count - dst);
				}
				dst += 1;
			}
			node = (SceneNode) list.removeLast();
			return node;
		}

		return null;
	}

	public final void applyState(int newState)
	{
		setState(newState);
	}

	public void setRenderFlags(int flags)
	{
		setSlot(1, 31743);
		setValue(1, flags);
	}

	protected void renderSelf(QueuedEvent evt, Ray3D context, SpatialQueryNode spatialQuery)
	{
		renderChild(evt, this, context, spatialQuery);
	}

	public final Object getPayload()
	{
		return payload;
	}

	public final int getKind()
	{
		return kind;
	}

	/**
	 * An Animator is its own anchor. Any other node searches upward from its parent, not from
	 * itself, for the first node with a child list, and gets null if none exists. Every parent on
	 * the way must be a ui.scene2 SceneNode.
	 */
	public final SceneNode getAttachedAncestor()
	{
		if (this instanceof Animator) return this;
		SceneNode node = (SceneNode) parent3;
		while (node != null && !node.isManaged()) node = (SceneNode) node.parent3;
		return node;
	}

	public final int getLayoutMode()
	{
		return layoutMode;
	}

	public final EntityList getChildren()
	{
		if (children5 != null) return children5;
		SceneNode attachedAncestor = getAttachedAncestor();
		// Without a list of its own, a node shares its holder's list, so changes made through
		// either are seen by both.
		if (attachedAncestor != null) return attachedAncestor.children5;
		return null;
	}

	public final int getIndex()
	{
		return index;
	}

	@Override
	public Object copy()
	{
		return new SceneNode(this);
	}

	protected final InputManager getRenderContext()
	{
		return getScene().getContext().getInputManager();
	}

	/**
	 * Returns null when the DirtyFlags owner is not an Animator.
	 */
	public Animator getRootNode()
	{
		SceneNode node = (SceneNode) DirtyFlags.ownerOf(this);
		if (node instanceof Animator) return (Animator) node;
		return null;
	}

	@Override
	public void createBuffer(int attach)
	{
		// The low bit chooses attach or detach for flag 2097152. Bit 2 skips the inner node and
		// the behavior query; otherwise the behavior is asked with command 1 on attach and 2 on
		// detach.
		boolean isRoot = (attach & 1) != 0;
		updateFlags(0, 2097152, isRoot);

		if ((attach & 2) == 0)
		{
			inner.createBuffer(attach);

			if (isRoot)
			{
				queryBehavior(1);
			}
			else
			{
				queryBehavior(2);
			}
		}
	}

	public final boolean isEnabled()
	{
		return hasFlag(1024);
	}

	public final int getState()
	{
		return state;
	}

	public final app.scene3.SceneNode getInner()
	{
		return inner;
	}

	public final int getStackDepth()
	{
		return getBits(1);
	}

	public void ensureChildren()
	{
		if (children5 == null) children5 = new EntityList(1, 16);
	}

	public final boolean isDirty2()
	{
		return hasFlag(2097152);
	}

	public final boolean isManaged()
	{
		return children5 != null;
	}

	public final boolean hasChildren()
	{
		return children5 != null && children5.size() > 0;
	}

	protected boolean acceptsEvent(int type)
	{
		int targetState = state;

		// Order of checks: no state rejects everything. An unattached node with flag 4194304 (set
		// by state 65540) rejects everything. Then a type matches its own state, or 65540 while
		// attached. State MIN_VALUE + 1 accepts any type, and MIN_VALUE + 2 accepts any non-hat
		// type.
		if (targetState == Integer.MIN_VALUE) return false;

		boolean dc = hasFlag(2097152);
		if (!dc && hasFlag(4194304)) return false;

		if (type == state || (dc && type == 65540) || targetState == -2147483647
				|| (targetState == -2147483646 && !InputManager.isHatValue(type))) return true;

		return false;
	}

	/**
	 * Copies the painter unless flag 16777216 is set; the constructor sets that flag, and
	 * OverlayNode clears it.
	 */
	public void addPainter(StyledNode painterNode)
	{
		painterNode = !hasFlag(16777216) ? (StyledNode) painterNode.copy()
				: painterNode;
		setShape(painterNode);
	}

	public void addStyle(Transform matrix)
	{
		matrix = !hasFlag(8388608) ? (Transform) matrix.copy()
				: matrix;
		setMatrix(matrix);
	}

	@Override
	public final boolean acceptsEvent(GameEvent event)
	{
		if (super.acceptsEvent(event))
		{
			// Only events with a nonzero low nibble carry a value to check against the state; all
			// others pass once the base class accepts them.
			int cat = event.type & 0xf;
			if (cat != 0)
			{
				if (state == Integer.MIN_VALUE) return true;
				int type = ((GameEventData) event).value;
				return acceptsEvent(type);
			}

			return true;
		}
		return false;
	}

	public void addStyleOwned(Transform transform)
	{
		transform = !hasFlag(8388608) ? (Transform) transform.copy()
				: transform;
		setWorldMatrix(transform);
	}

	protected void paintChild(QueuedEvent evt, SceneNode node)
	{
		if (node != null)
		{
			// The root's event goes straight to its inner node, so the root's own dispatch routing
			// is not run again.
			if (node == root)
			{
				node.inner.dispatch(evt);
			}
			else
			{
				node.dispatch(evt);
			}
		}
	}

	public void dispatchEvent(GameEvent evt)
	{
		// (flags & 0x300000) == 1048576 means flag 1048576 is set and 2097152 is clear: a pinned
		// node that is not yet attached joins its holder on a press and records the pointer id.
		if (behavior != null && evt.type == 16)
		{
			if ((getFlags(0) & 0x300000) == 1048576)
			{
				joinParent();
				index = ((QueuedEvent) evt).getPointer().getId();
			}
		}

		if (listener != null)
		{
			listener.onEvent(evt, this);
		}

		// The inner node sees the event only if the listener did not consume it.
		if (!evt.consumed) inner.dispatch(evt);

		if (behavior != null)
		{
			int type = evt.type;
			if ((type & 0x1bf0) != 0)
			{
				switch (type)
				{
					case 256:
						Pointer p = ((QueuedEvent) evt).getPointer();
						boolean targeted = true;
						int lockType = (getFlags(0) & 0x300000);
						// 3145728 is both bits of 0x300000. When the holder accumulates (mode 2),
						// an attached node only re-registers for a pointer other than the one that
						// pressed it and stays targeted; otherwise the behavior decides.
						if (lockType == 3145728)
						{
							if (getAttachedAncestor().layoutMode == 2)
							{
								if (index != p.getId()) propagateUp();
							}
							else
							{
								targeted = propagateLayout();
							}
						}
						else
						{
							targeted = propagateLayout();
						}

						// A targeted event is consumed on behalf of the inner node, and its
						// pointer is marked handled once.
						if (targeted)
						{
							if (!evt.consumed) evt.consume(inner);
							if (!p.isHandled())
							{
								p.handle();
							}
						}
						break;
					default:
						break;
				}
			}
			else if ((type & 0xf) != 0)
			{
				// Value events are handled only when the type equals eventMask exactly, the value
				// is not a hat, and the state accepts the value.
				if (type == eventMask)
				{
					GameEventData keyEvent = (GameEventData) evt;
					type = keyEvent.value;

					if (InputManager.hatToIndex(type) == -1)
					{
						if (this.acceptsEvent(type))
						{
							boolean targeted = propagateLayout();
							if (targeted)
							{
								int lockType = (getFlags(0) & 0x300000);
								if (lockType == 1048576)
								{
									joinParent();
								}

								if (!evt.consumed) keyEvent.consume(inner);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public GameObject getRootScene()
	{
		if (inner == null) return null;
		return inner.getRootScene();
	}

	public boolean propagateLayout()
	{
		boolean ret = false;

		// True only when the behavior answers 1 to command 0. Children are visited only when bits
		// 16 of slot 3 are present, and their results are ignored.
		int layout = queryBehavior(0);
		if (layout == 1)
		{
			if (hasBits(3, 16))
			{
				EntityList children = getChildren();

				if (children != null)
				{
					propagating = true;
					int csize = children.size();
					SceneNode child;
					for (int i = 0; i < csize; i++)
					{
						child = (SceneNode) children.get(i);
						if (child != this && !child.propagating)
						{
							child.propagateLayout();
						}
					}
					propagating = false;
				}
			}
			ret = true;
		}

		return ret;
	}

	protected void attachChild(SceneNode child, int mode)
	{
		// addUnique keeps a node that attaches twice from being listed twice. Root notification is
		// skipped when mode has bit 2 set.
		children5.addUnique(child);
		child.createBuffer(mode);
		if ((mode & 2) == 0) notifyRootChanged();
	}

	/**
	 * Returns 0 when there is no behavior or the behavior refuses the command type.
	 */
	protected final int queryBehavior(int type)
	{
		if (behavior != null && behavior.allAccept(type))
		{
			return behavior.anyAccepts(inner, type);
		}

		return 0;
	}

	protected final void setAnchor(int kind, int extra)
	{
		this.kind = kind;
		this.extra = extra;
	}

	/**
	 * Requires a child list. In mode 1 with child X present, inserting Y replaces X and detaches
	 * it through createBuffer(0), then Y attaches through createBuffer(1). A null child detaches
	 * the first entry (mode 1) or every entry (mode 2).
	 */
	protected void insertChild(SceneNode child)
	{
		int csize = children5.size();
		SceneNode old;

		if (layoutMode == 1)
		{
			if (csize > 0)
			{
				old = (child == null ? (SceneNode) children5.removeAt(0)
						: (SceneNode) children5.replaceAt(child, 0));

				old.createBuffer(0);
			}
			else if (child != null)
			{
				children5.add(child);
			}
		}
		else if (layoutMode == 2)
		{
			if (child == null)
			{
				for (int i = 0; i < csize; i++)
				{
					old = (SceneNode) children5.get(i);
					old.createBuffer(0);
				}
				children5.clear();
			}
			else
			{
				children5.add(child);
			}
		}

		// An inserted child is attached and the root's active node is moved to this holder; a
		// holder still in mode 0 switches to mode 1.
		if (child != null)
		{
			child.createBuffer(1);
			if (layoutMode == 0)
			{
				setLayoutMode(1);
			}
		}

		if (child != null) notifyRootChanged();
	}

	@Override
	protected final int getNodeKind()
	{
		return 4;
	}

	/**
	 * Returns whether this node ended up attached. It is false when there is no holder or the
	 * holder's mode is 0.
	 */
	public boolean joinParent()
	{
		boolean dc = false;
		SceneNode holder = getAttachedAncestor();

		if (holder != null)
		{
			if (holder.layoutMode != 0)
			{
				holder.insertChild(this);
				dc = hasFlag(2097152);
			}
		}
		return dc;
	}

	public void setPinned(boolean pinned)
	{
		setFlag(1048576, pinned);
	}

	public final SceneNode detachSibling()
	{
		SceneNode sibling = findSibling();
		if (sibling != null)
		{
			sibling.joinParent();
		}

		return sibling;
	}

	public boolean ensureAttached()
	{
		if (!hasFlag(2097152))
		{
			SceneNode anchor = getAttachedAncestor();
			if (anchor != null)
			{
				// joinParent does nothing for a mode-0 holder, so the holder is switched to mode 1
				// first.
				if (anchor.layoutMode == 0)
				{
					anchor.setLayoutMode(1);
				}

				joinParent();
			}
		}
		return hasFlag(2097152);
	}

	@Override
	public void setVisible(boolean flag)
	{
		super.setVisible(flag);
		if (!flag)
		{
			// Hiding an attached node that does not wrap a SceneBase re-registers it. A mode-1
			// holder also gets flag 67108864, which onStatusChanged consumes once.
			if (isDirty2() && !(inner instanceof SceneBase))
			{
				propagateUp();
				SceneNode anchor = getAttachedAncestor();
				if (anchor.getLayoutMode() == 1)
				{
					anchor.addFlag(67108864);
				}
			}
		}
	}

	public void notifyRootChanged()
	{
		Animator root = getRootNode();
		if (root != null) root.setActiveNode(this);
	}

	@Override
	public void dispatch(GameEvent evt)
	{
		// Nonzero bits 0x1bf0 mark pointer events, which the root handles through layoutPass.
		int cat = evt.type & 0x1bf0;

		boolean valid = acceptsEvent(evt);

		// The (root != this || cat != 0) test stops a root from forwarding its own non-pointer
		// events back to itself.
		if (valid && root != null && (root != this || cat != 0) && root.acceptsEvent(evt))
		{
			nestDepth += 1;
			if (cat != 0)
				layoutPass((QueuedEvent) evt);
			else
				root.dispatch(evt);
			// nestDepth is lowered again before returning, so the next top-level dispatch uses
			// level 0.
			nestDepth -= 1;
			return;
		}
		else
		{
			if (valid) dispatchEvent(evt);
		}

		// Only unconsumed non-pointer events go to the scene children, from last to first,
		// stopping at the first consumer.
		if (!evt.consumed && cat == 0)
		{
			if (children != null)
			{
				int last = children.count();

				if (last > 0)
				{
					app.scene3.SceneNode[] list = (app.scene3.SceneNode[]) children.toArray();

					app.scene3.SceneNode node;
					for (int i = last - 1; i >= 0; i--)
					{
						if (evt.consumed) break;

						node = list[i];

						valid = node.acceptsEvent(evt);

						if (valid)
						{
							node.dispatch(evt);
						}
					}
				}
			}
		}
	}

	public void setLayoutMode(int mode)
	{
		int csize = children5.size();
		// Children are detached under the old mode before the new mode takes effect.
		if (csize > 0) insertChild(null);
		layoutMode = mode;
	}

	public void detachAllChildren()
	{
		insertChild(null);
	}

	/**
	 * Each node Capabilities.childrenOf returns must have a child list, since insertChild reads
	 * it.
	 */
	public void detachAllLinked()
	{
		EntityList c = Capabilities.childrenOf(this);
		int csize = c.size();
		SceneNode target;
		for (int i = 0; i < csize; i++)
		{
			target = (SceneNode) c.get(i);
			target.insertChild(null);
		}
	}

	/**
	 * Flag 1024 is what isEnabled reports; the node's visibility follows the same value.
	 */
	public final void setEnabled(boolean flag)
	{
		setFlag(1024, flag);
		setVisible(flag);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	public final void setState(int newState)
	{
		// Only state 65540 sets flag 4194304, which makes acceptsEvent reject events while the
		// node is unattached.
		setStateWithFlag(newState, newState == 65540);
	}

	@Override
	protected void onStatusChanged(int type)
	{
		super.onStatusChanged(type);
		// Clearing the flag before detachSibling lets each setVisible(false) request trigger
		// exactly one detach.
		if (hasFlag(67108864))
		{
			removeFlag(67108864);
			detachSibling();
		}
	}

	public void setStateWithFlag(int newState, boolean flag)
	{
		state = newState;
		setFlag(4194304, flag);
	}

	public final void clearState()
	{
		setState(Integer.MIN_VALUE);
	}

	public void addBehavior(WidgetPredicate behavior)
	{
		if (this.behavior == null)
		{
			this.behavior = behavior;
		}
		else
		{
			PredicateGroup layer;
			// The second behavior wraps the first in a PredicateGroup; later ones are appended to
			// that group, with no duplicate check.
			if (!(this.behavior instanceof PredicateGroup))
			{
				layer = new PredicateGroup(2, 4);
				layer.add(this.behavior);
				this.behavior = layer;
			}
			else
			{
				layer = (PredicateGroup) this.behavior;
			}

			layer.add(behavior);
		}
	}

	public void setEventMask(int mask)
	{
		eventMask = mask;
	}

	public void attachBehaviorToChildren(WidgetPredicate behavior)
	{
		EntityList list = getChildList();
		if (list != null)
		{
			int n = list.size();
			SceneNode node;
			for (int i = 0; i < n; i++)
			{
				node = (SceneNode) list.get(i);
				node.attachBehavior(behavior);
			}
		}
	}

	public void setInner(app.scene3.SceneNode inner)
	{
		this.inner = inner;
		if (inner instanceof WidgetPredicate) addBehavior((WidgetPredicate) inner);
		// The inner node must be non-null here, since its matrices and shape are read right away.
		addStyle(inner.getMatrix());
		addStyleOwned(inner.getWorldMatrix());
		addPainter(inner.getShape2());
	}
}
