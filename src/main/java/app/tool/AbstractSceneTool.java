/*
 * An abstract editing overlay for the current game level. It takes the level once layout finishes,
 * and on switching to layer state 2 it registers itself as the level's interactor, rebuilds a
 * sorted list of root nodes and gives movable nodes controllers that report drags, drops and
 * resizes back to it; switching to state 0 closes the editors it opened and detaches again.
 * Commands arrive as child nodes whose subtype canAttachChild dispatches on; subtypes it does not
 * handle fall back to editors registered by code. Selections come from collectNodes, which reuses
 * one scratch list, so each result holds only until the next call. Subclasses supply the per-node
 * actions.
 */
package app.tool;

import app.game.GameScene;
import app.scene.GameWorldScene;
import app.scene.HomeScene;
import app.scene.OverlayScene;
import app.ui2.GameApp;
import app.util.CopyUtil;
import app.util.FilteredBuffer;
import app.util.Filter;
import app.geometry.BoundingBox;
import app.geometry.Rectangle;
import app.geometry.Shape;
import app.geom.Transform;
import app.math.MathUtil;
import app.render2.RenderUtil;
import app.scene3.DirtyFlags;
import app.scene3.GameObject;
import app.scene3.SceneNode;
import app.scene3.Stage;
import app.vecmath.Vector3;
import game.LevelScreen;
import ui.scene2.OverlayNode;
import input.Pointer;
import input.GestureHandler;
import input.PointerHandler;
import input.QueuedEvent;
import ui.scene.AnimatedView;
import ui.scene.OrientedElement;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.SceneController;
import ui.scene.ViewParams;
import ui.scene2.Interactor;
import ui.scene2.InteractiveHost;
import ui.scene2.Animator;
import app.draw.DrawList;
import h5.ItemFilter;
import h5.ListSorter;
import h5.RenderListener;
import app.touch.TouchEvent;
import handler.EventHandler;
import app.event.GameEvent;
import app.action.BaseAction;
import o2.DataStore;
import app.util.Bounds;
import app.collection.EntityList;
import n3.NodeLookup;
import text.DefaultFont;

import java.util.Hashtable;

public abstract class AbstractSceneTool extends OverlayScene implements EventHandler, Interactor, PointerHandler, RenderListener, GestureHandler
{

	/**
	 * Pairs of type and subtype merged into layer 0 by the constructor; every pair has type 508,
	 * the type canAttachChild checks before looking up a registered editor, with subtypes 101 to
	 * 118.
	 */
	private static final DrawList actionCodes = new DrawList(new int[] { 508, 101, 508, 102, 508, 103, 508, 104,
		508, 105, 508, 106, 508, 107, 508, 108, 508, 109, 508, 110, 508, 111, 508, 112, 508, 113, 508, 114, 508,
		115, 508, 116, 508, 117, 508, 118 });
	/**
	 * Corner buffer for transformRect, shared by all instances because it is static.
	 */
	private static final float[] scratchFloats = new float[4];
	private float snapThreshold;
	/**
	 * Selection rectangle in screen coordinates; it is invalid (reset) whenever no drag has been
	 * seen since setOverlayVisible last ran, and onDrag treats that as the start of a new drag.
	 */
	private Rectangle bounds;
	/** Where the drag that spans the selection rectangle started, in screen coordinates. */
	private float dragStartX, dragStartY;
	/**
	 * Cycled by command 106 through MathUtil.wrapInt with bounds 0 and getBaseIndex(); the value 0
	 * makes onEditModeChanged refresh the root nodes.
	 */
	private int editMode;

	private int selectionId;

	/**
	 * Reset to 0 when editing starts; setPendingState always flushes the level root before storing
	 * a new value.
	 */
	private int pendingState;

	/**
	 * Visible count of the game scene captured in onShown; sprites above this count are treated as
	 * editors opened from this tool by getExtraCount and getActiveEditor.
	 */
	private int baseCount;

	/**
	 * One-shot callback: dragOver hands it the hovered node and then clears it, and
	 * setActiveEditor clears it too.
	 */
	private TapHandler listener;

	/**
	 * Reused by every collectNodes call, so a returned selection is overwritten by the next one.
	 */
	private EntityList scratchList;

	/**
	 * Only ever incremented, by nextUniqueName.
	 */
	private int nameCounter;

	private String currentTag;

	/**
	 * True once this tool set action flag 2 on entering editing, so that returning to idle clears
	 * the flag only in that case.
	 */
	private boolean dirty;

	/**
	 * Receives the array form of the relative transform in adjust, whose first element is read as
	 * the rotation angle.
	 */
	private float[] scratchVec;
	/**
	 * Holds the clipboard written by command 103 and read by command 104 under the key
	 * "SENTITIES_AND_PARENT_INDICES".
	 */
	private DataStore state;
	/**
	 * Current level, set in onLayoutFinished; onLayerChanged and applyLayoutMode check it for
	 * null, while the selection helpers assume it is set.
	 */
	private GameObject scene;
	/**
	 * Camera tool that receives pointer positions from canDrop and dragOver, takes this tool as
	 * gesture handler while a region is being selected, and is enabled only while no editor is
	 * open.
	 */
	private TouchTool overlay;

	/**
	 * Root nodes of the level, sorted by rebuildScene each time the scene is attached or detached.
	 */
	private EntityList rootList;

	/**
	 * First item of the secondary layer; syncSelection adds and removes the tracked handles here.
	 */
	private OrientedElement selectionHolder;

	private AnimatedView editHandle;

	/**
	 * Every handle from here down is built by createDefaultHandle or createTrackedHandle, so all
	 * of them sit in handleList and are shown or hidden together; editHandle is the only one that
	 * is not tracked.
	 */
	private AnimatedView moveHandle;

	private AnimatedView scaleHandle;

	private AnimatedView rotateHandle;

	private AnimatedView deleteHandle;

	private AnimatedView copyHandle;

	private AnimatedView pasteHandle;

	private AnimatedView lowerHandle;

	private AnimatedView upperHandle;

	private AnimatedView flipHandle;

	private AnimatedView mirrorHandle;

	private AnimatedView groupHandle;

	private AnimatedView ungroupHandle;

	private AnimatedView alignHandle;

	private AnimatedView lockHandle;

	private EntityList handleList;

	/**
	 * Created in onStart and registered under code 114, which has no case of its own in
	 * canAttachChild and so reaches this editor through the fallback lookup.
	 */
	private ToolbarPanel sceneEditor;

	/**
	 * Maps Integer codes to editors; registering a second editor under the same code replaces the
	 * first.
	 */
	private Hashtable editorsByCode;

	private int defaultHandleFlags;

	/**
	 * The pending action: a type of -1 means none (clearPending); onCommand sets it and
	 * preHandleEvent applies it on a press.
	 */
	private int actionType;

	private int actionValue;

	private Object actionData;

	private String actionName;

	private int moveFlags;

	private int scaleFlags;

	private int rotateFlags;

	private int deleteFlags;

	private int groupFlags;

	private int lowerFlags;

	private int upperFlags;

	private int flipFlags;

	/**
	 * Filled from the pointer by handleEvent on events of type 64.
	 */
	private Vector3 transform;

	/**
	 * Reset to Float.MAX_VALUE, together with snapThreshold, each time setOverlayVisible runs.
	 */
	private float lastSnapDist;




	/**
	 * The level is stored before the super call, so code reached from super.onLayoutFinished can
	 * already read it through getScene3.
	 */
	@Override
	public void onLayoutFinished()
	{
		GameObject rootScene3 = ((GameApp) getSession().getGameApp()).getGameManager().getCurrentLevel();
		setScene(rootScene3);
		super.onLayoutFinished();
	}

	public final GameObject getScene3()
	{
		return scene;
	}

	/**
	 * Only records the pointer position on the camera tool; drops are always refused here.
	 */
	@Override
	public boolean canDrop(SceneNode param1SceneNode, Vector3 param1Vector3, Pointer param1Pointer)
	{
		overlay.setPointPosition(param1Pointer, param1Vector3);
		return false;
	}

	/**
	 * Only stores the level; registering as interactor happens in attachScene when the layer state
	 * changes.
	 */
	protected void setScene(GameObject scene3)
	{
		this.scene = scene3;
	}

	@Override
	public void onDetached()
	{

		super.onDetached();
	}

	/**
	 * Called by command 102 for each node collected with mask 1 under the active node; the
	 * returned value is ignored there.
	 */
	protected abstract boolean acceptNode(SceneNode node);

	/**
	 * Called by processSingle only when exactly one node is selected.
	 */
	protected abstract boolean applySingle(SceneNode node);

	/**
	 * Returning true makes addNodeToScene clear bit 2 of its mode and set a rotation of -pi/2 on
	 * the node; by default nothing qualifies.
	 */
	protected boolean canEditAt(int param1Int1, int param1Int2)
	{
		return false;
	}

	@Override
	protected boolean canAttachChild(SceneNode item)
	{
		// Commands are examined only when the superclass refuses the child; a case leaves ok false
		// when it had nothing to act on, which lets the editor fallback below run.
		boolean ok = super.canAttachChild(item);
		if (!ok)
		{
			int commandId = item.getSubtype();
			switch (commandId)
			{
				case 101:
				{
					// Succeeds only when the level reports changes.
					ok = commitEdit();
					break;
				}
				case 102:
				{
					// Without an active node the command does nothing and falls through to the
					// editor lookup.
					ui.scene2.SceneNode controller = getScene3().getRoot().getActiveNode();
					if (controller != null)
					{

						EntityList nodes = collectNodes(controller, 1);

						for (int i = 0, count = nodes.size(); i < count; i++)
							acceptNode((SceneNode)nodes.get(i));
						ok = true;
					}
					break;
				}
				case 103:
				{
					EntityList nodes = getSelectionOfKind(1);
					int count = nodes.size();
					if (count > 0)
					{
						// The selection is copied out into arrays because it lives in the shared
						// scratch list; CopyUtil fills sources with the copies and parentNames
						// records each original's parent name at the same index.
						SceneNode[] targets = new SceneNode[count];
						SceneNode[] sources = new SceneNode[count];
						nodes.toArray(targets);
						CopyUtil.copyAll(targets, sources);
						String[] parentNames = new String[count];
						for (int i = 0; i < count; i++)
						{
							parentNames[i] = targets[i].getParent3().getName();
						}
						getState().put("SENTITIES_AND_PARENT_INDICES", new ArrayBinder(sources, parentNames));
						setTag(null);
						ok = true;
					}
					break;
				}
				case 104:
				{
					DataStore state = getState();
					// With nothing copied yet nothing happens; otherwise the root's children are
					// detached before the binder adds the copies back through this tool.
					if (state.contains("SENTITIES_AND_PARENT_INDICES"))
					{
						ArrayBinder binder = (ArrayBinder) state.get();
						getScene3().getRoot().detachAllChildren();
						binder.bindAll(this);
						ok = true;
					}
					break;
				}
				case 105:
				{
					// Shows the region-selection overlay and hands gestures to this tool; the
					// rectangle is applied when the overlay is hidden again.
					setOverlayVisible(true, null);
					ok = true;
					break;
				}
				case 106:
				{
					// With the default getBaseIndex of 1, the mode wraps between the bounds 0 and
					// 1.
					final int baseIndex = getBaseIndex();
					int index = editMode + 1;
					setEditMode(MathUtil.wrapInt(index, 0, baseIndex));
					ok = true;
					break;
				}
				case 107:
				case 108:
				case 109:
				case 110:
				{
					EntityList nodes = getSelectionOfKind(2);
					int count = nodes.size();
					if (count > 0)
					{
						// 107 turns by the large angle, 108 by the small one, 109 and 110 by their
						// negatives; with the defaults these are 45 degrees and 2 degrees.
						float angle;
						switch (commandId)
						{
							case 107:
								angle = getLargeAngle();
								break;
							case 108:
								angle = getSmallAngle();
								break;
							case 109:
								angle = -getLargeAngle();
								break;
							default:
								angle = -getSmallAngle();
								break;
						}
						// All selected nodes turn around one pivot, the translation of the first
						// node; the pooled vector is released once the loop ends.
						Vector3 v = Vector3.obtain();
						((SceneNode) nodes.get(0)).getMatrix().getTranslationVec(v);
						for (int i = 0; i < count; i++)
						{
							rotateNode((SceneNode) nodes.get(i), angle, v);
						}
						Vector3.releaseOne();
						ok = true;
					}
					break;
				}
				case 111:
				{
					EntityList nodes = getSelectionOfKind(2);
					// Only a single selected node is deleted; a larger selection does nothing
					// here.
					if (nodes.size() == 1)
					{
						deleteNode((SceneNode) nodes.get(0));
						ok = true;
					}
					break;
				}
				case 112:
				case 113:
				{
					EntityList nodes = getSelectionOfKind(2);
					int length = nodes.size();
					if (length > 0)
					{
						// parents and indices run in parallel, one entry per distinct parent,
						// holding the next front slot for that parent.
						EntityList parents = new EntityList(1, 4);
						Bounds indices = new Bounds(1, 4);
						// 112 moves the selected nodes to the front of their parent's children, 113 to the end
						for (int i = 0; i < length; i++)
						{
							SceneNode node = (SceneNode) nodes.get(i);
							SceneNode parentObj = node.getParent3();
							// Nodes whose parent has flag 32768 are not moved, yet the command
							// still counts as done.
							if (!parentObj.hasFlag(32768))
							{
								int index = parents.indexOf(parentObj);
								if (index == -1)
								{
									parents.add(parentObj);
									index = indices.size();
									indices.add(0);
								}
								int j = indices.get(index);
								EntityList children = parentObj.getChildList();
								int k = children.indexOf(node);
								if (commandId == 112)
								{
									if (k != j)
									{
										// Swapping rather than shifting: the node that sat in the
										// target slot takes the moved node's old position.
										children.swap(k, j);
									}
								}
								else
								{
									int last = children.size() - 1;
									if (k != last)
									{
										children.swap(k, last);
									}
								}
								j++;
								indices.set(j, index);
							}
							ok = true;
						}
					}
					break;
				}
				case 115:
				{
					// Mask 3 is used here; processSingle acts only when exactly one node matches,
					// but the command reports success either way.
					EntityList nodes = getSelectionOfKind(3);
					processSingle(nodes);
					ok = true;
					break;
				}
			}
			if (!ok)
			{
				// Only items of the same type 508 as actionCodes look up an editor by subtype,
				// such as the scene editor under 114.
				if (item.getType() == 508)
				{
					SceneBase editor = getEditorAt(commandId);
					if (editor != null)
					{
						switchEditor(editor);
						ok = true;
					}
				}
			}
		}
		return ok;
	}

	/**
	 * Makes the movable nodes in the list (flag 65536) with a controller not reporting isDirty2
	 * join their parent again.
	 */
	protected void ensureAttachedNodes(EntityList paramGroup)
	{
		// The list may hold empty slots: i counts the non-null entries seen while k walks the
		// slots, and the loop stops after slotCount() non-null entries.
		int j = paramGroup.slotCount();
		int i = 0;
		int k = 0;
		while (i < j)
		{
			SceneNode child = (SceneNode) paramGroup.get(k);
			if (child != null)
			{
				if (child.hasFlag(65536))
				{
					ui.scene2.SceneNode localSpriteElement = child.peekController();
					if (localSpriteElement != null && !localSpriteElement.isDirty2())
					{
						localSpriteElement.joinParent();
					}
				}
				i++;
			}
			k++;
		}
	}

	/**
	 * The new node loses any controller, takes the old node's state, and is prepared again; it
	 * must pass isMovable, because prepareNode creates the controller joined on the last line only
	 * for movable nodes.
	 */
	protected void replaceNode(SceneNode paramZSceneNode, SceneNode param2)
	{
		param2.setController(null);
		copyNodeState(paramZSceneNode, param2);
		prepareNode(param2);
		param2.peekController().joinParent();
	}

	/**
	 * Shows (true) or hides (false) all tracked handles at once, using the first handle as the
	 * marker for whether they are present; it relies on attachPrimaryOverlay having filled
	 * handleList.
	 */
	protected void syncSelection(boolean paramBoolean)
	{
		SceneNode paramZSceneNode = selectionHolder;
		if (paramZSceneNode != null)
		{
			if (paramBoolean)
			{
				if (!paramZSceneNode.containsChild((SceneNode) handleList.get(0)))
				{
					selectionHolder.addAllItems(handleList);
				}
			}
			else if (paramZSceneNode.containsChild((SceneNode) handleList.get(0)))
			{
				selectionHolder.removeAllItems(handleList);
			}
		}
	}

	@Override
	protected void attachPrimaryOverlay(SceneNode root)
	{
		super.attachPrimaryOverlay(root);
		editHandle = createHandle(101, defaultHandleFlags);
		editHandle.show();
		moveHandle = createDefaultHandle(102, moveFlags);
		scaleHandle = createDefaultHandle(103, scaleFlags);
		rotateHandle = createDefaultHandle(104, rotateFlags);
		deleteHandle = createDefaultHandle(115, Integer.MIN_VALUE);
		copyHandle = createDefaultHandle(105, deleteFlags);
		pasteHandle = createDefaultHandle(106, Integer.MIN_VALUE);
		mirrorHandle = createDefaultHandle(107, Integer.MIN_VALUE);
		// These two handles are tracked with event mask 4 instead of 1.
		upperHandle = createTrackedHandle(108, upperFlags, 4);
		lowerHandle = createTrackedHandle(110, lowerFlags, 4);
		flipHandle = createDefaultHandle(109, flipFlags);
		groupHandle = createDefaultHandle(111, groupFlags);
		ungroupHandle = createDefaultHandle(112, Integer.MIN_VALUE);
		alignHandle = createDefaultHandle(113, Integer.MIN_VALUE);
		lockHandle = createDefaultHandle(114, Integer.MIN_VALUE);
		// The handles sit in the first item of the overlay pager: the edit handle always, the
		// tracked ones while editing (syncSelection).
		getSecondaryLayer().addTriggerAt(editHandle, 0);
		selectionHolder = getSecondaryLayer().getFirstItem();
	}

	/**
	 * Prepares every entry of the list, skipping empty slots in the same way as
	 * ensureAttachedNodes.
	 */
	protected final void prepareList(EntityList group)
	{
		int count = group.slotCount();
		int j = 0;
		int k = 0;
		while (j < count)
		{
			SceneNode target = (SceneNode) group.get(k);
			if (target != null)
			{
				prepareNode(target);
				j++;
			}
			k++;
		}
	}

	/**
	 * Controllers that are InteractiveHost report to this tool, which is how canDrop, dragOver,
	 * drop and adjust are reached.
	 */
	protected final void prepareNode(SceneNode node)
	{
		if (isMovable(node))
		{
			node.ensureController();
			ui.scene2.SceneNode controller = node.peekController();
			if (controller instanceof InteractiveHost)
				((InteractiveHost) controller).setInteractor(this);
		}
	}

	/**
	 * Collects, through SelectableFilter, the nodes of the group that lie within the shape, then
	 * joins each one with a controller not reporting isDirty2 to its parent, except nodes of type
	 * 2005.
	 */
	protected void collectSubtree(EntityList group, Shape shape)
	{
		FilteredBuffer buffer = new FilteredBuffer();
		Filter filter = new SelectableFilter();
		EntityList eaten = new EntityList(32);
		eaten.clear();
		buffer.init(eaten, filter);
		traverseSubtree(group, shape, buffer, 0);
		int count = eaten.slotCount();
		int j = 0;
		int k = 0;
		while (j < count)
		{
			SceneNode child = (SceneNode) eaten.get(k);
			if (child != null)
			{
				ui.scene2.SceneNode controller = child.peekController();
				if (controller != null && !controller.isDirty2() && child.getType() != 2005)
					controller.joinParent();
				j++;
			}
			k++;
		}
	}

	/**
	 * Resizes every other node in the resized node's group (mask 2 under its attached ancestor);
	 * child 1 of the item's matrix is overwritten for each of them with the transform to that
	 * node.
	 */
	@Override
	public void adjust(SceneNode item, Vector3 delta, Vector3 zoomFlags, boolean shrink)
	{
		EntityList list = collectNodes(item.peekController().getAttachedAncestor(), 2);
		int count = list.size();
		BoundingBox bounds = BoundingBox.obtain();
		Transform matrix = item.getMatrix();
		Transform transform = matrix.getChild(1);
		Vector3 offset = Vector3.obtain();
		Vector3 stretch = Vector3.obtain();
		for (int i = 0; i < count; i++)
		{
			SceneNode other = (SceneNode) list.get(i);
			if (other != item)
			{
				item.computeTransformTo(other, transform);
				offset.copyFrom(delta);
				transform.getTranslation(offset, 1);
				transform.getArray(scratchVec);
				// snap the rotation to the nearest quarter turn
				float angle = (float) Math.floor((scratchVec[0] + 0.7853982f) / 1.5707964f) * 1.5707964f;
				stretch.copyFrom(zoomFlags);
				stretch.setRotatedAroundZ(stretch, angle);
				// After the turn and abs, a stretch of (0.2, 0, 0) seen at 90 degrees becomes (0,
				// 0.2, 0); with shrink false it is negated to (0, -0.2, 0), giving scale factors
				// (1, 0.8, 1).
				stretch.abs();
				if (!shrink)
				{
					stretch.negate();
				}
				bounds.copyFrom(other.getShape());
				bounds.reserveScale(stretch.x + 1.0f, stretch.y + 1.0f, stretch.z + 1.0f);
				DirtyFlags.markDirty(other, 2, 1);
				other.setShape(bounds);
				// The offset is scaled by the negated stretch per axis so each node is moved to
				// match its own change of size.
				offset.set(-offset.x * stretch.x, -offset.y * stretch.y, -offset.z * stretch.z);
				other.getMatrix().getTranslation(offset, 0);
				other.prepareMatrix().translateByVec(1, offset);
			}
		}
		matrix.setFlag(1);
		// Two vectors were obtained above, so two are released.
		Vector3.release(2);
		BoundingBox.clearPool();
	}

	@Override
	protected void onLayerChanged(int prevState, int newState)
	{
		super.onLayerChanged(prevState, newState);
		GameObject scene = getScene3();
		// State 0 is idle and state 2 is editing.
		switch (newState)
		{
			case 0:
			{
				// Made idle on creation (getExtraDepth): nothing was opened or attached yet.
				if (prevState == -1)
				{
					break;
				}
				SceneBase current;
				// Relies on tryFinish removing the editor from the game scene; otherwise
				// getExtraCount never falls to zero.
				while (getExtraCount() > 0)
				{
					current = getActiveEditor();
					current.tryFinish();
				}
				// Handles are hidden first, then the level is put back to layout mode 0, the
				// pending action is dropped, the root is flushed and this tool stops being its
				// interactor.
				setSceneDirty(false);
				if (scene != null)
				{
					applyLayoutMode(0);
					clearPending();
					scene.flush();
					attachScene(scene, false);
				}
				if (dirty)
				{
					getContext().getActions().clearFlag(2);
				}
				break;
			}
			case 2:
			{
				// The action flag is set only if it was not already, and dirty remembers that, so
				// leaving editing does not clear a flag set elsewhere.
				BaseAction action = getContext().getActions();
				if (!action.hasFlag(2))
				{
					action.setFlag(2);
					dirty = true;
				}
				setSceneDirty(true);
				if (scene != null)
				{
					applyLayoutMode(2);
					attachScene(scene, true);
					// Also flushes the level root, through setPendingState.
					setPendingState(0);
				}
				break;
			}
		}
	}

	/**
	 * Either registers or unregisters this tool as interactor, and in both cases resets the level,
	 * sets its edit level to 0 and rebuilds the sorted root list.
	 */
	protected void attachScene(GameObject scene3, boolean attach)
	{
		scene3.resetState();
		if (attach)
		{
			scene3.addInteractor(this);
		}
		else
		{
			scene3.removeInteractor(this);
		}
		if (scene3 instanceof LevelScreen)
		{
			((LevelScreen) scene3).refreshLayers();
		}
		scene3.setEditLevel(0);
		rebuildScene(scene3);
		// Only when attaching are the children of each root node prepared, so movable ones get
		// controllers that report to this tool.
		if (attach)
		{
			EntityList group = getRootList();
			int count = group.size();
			for (int i = 0; i < count; i++)
			{
				EntityList children = ((SceneNode) group.get(i)).getChildList();
				if (children != null)
				{
					prepareList(children);
				}
			}
		}
	}

	@Override
	protected void onShown()
	{
		super.onShown();
		getController().notifyRootChanged();
		// Editors opened after this point count as extra; getActiveEditor and getExtraCount depend
		// on this value.
		baseCount = getSession().getGameScene().getVisibleCount();
		editHandle.setActive(true);
		updateEditorFlag();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		sceneEditor = createSceneEditor();
	}

	protected ToolbarPanel createSceneEditor()
	{
		// Code 114 registers this editor in editorsByCode.
		return (ToolbarPanel) createEditor(576, 0, 114);
	}

	public boolean setActiveEditor(SceneBase view)
	{
		// An editor already waiting or showing is refused; otherwise the pending action and
		// listener are cleared and true is returned even when the game scene still has pending
		// sprites and the editor is not put on top.
		if (view.isWaiting() || view.isShowing())
		{
			return false;
		}
		clearPending();
		setListener(null);
		GameScene gameScene = getSession().getGameScene();
		if (gameScene.getPendingCount() == 0)
		{
			gameScene.setRootSprite(view);
			refreshOverlay2();
		}
		return true;
	}

	protected void switchEditor(SceneBase view)
	{
		// The current editor is closed unless it is a RenderListener and the new view is a
		// ListView, or it is already closing; since the view is reopened only when it differs,
		// picking the editor that is already on top otherwise just closes it.
		SceneBase current = getActiveEditor();
		if (current != null && (!(current instanceof RenderListener) || !(view instanceof ListView)) && !current.isClosing())
		{
			current.markClosing();
			current.tryFinish();
		}
		if (current != view)
		{
			setActiveEditor(view);
		}
	}

	protected final void clearPending()
	{
		setPendingAction(-1, -1, null, null);
	}

	public boolean commitEdit()
	{
		// updatePanels on the world scene runs only when the level has changes, and the result
		// tells canAttachChild whether command 101 succeeded.
		boolean dirty = getScene3().hasChanges();
		if (dirty)
		{
			((GameWorldScene) getSession().getGameScene().getActiveSprite()).updatePanels();
		}
		return dirty;
	}

	/**
	 * Moves every node in the dropped node's group by the delta through translateNode; unlike
	 * adjust, the dropped node itself is not skipped.
	 */
	@Override
	public void drop(SceneNode param1ZSceneNode, Vector3 param1Vector3)
	{
		EntityList localGroup = collectNodes(param1ZSceneNode.peekController().getAttachedAncestor(), 2);
		int i = 0;
		for (int j = localGroup.size(); i < j; i++)
		{
			SceneNode localSceneNode = (SceneNode) localGroup.get(i);
			translateNode(localSceneNode, param1Vector3, param1ZSceneNode);
		}
	}

	@Override
	public void preHandleEvent(GameEvent event)
	{
		// Acts only while editing and only for event types inside the mask; those events are taken
		// to be QueuedEvents.
		if (getDepth() == 2 && (event.type & 0x1bf0) != 0)
		{
			Pointer pointer = ((QueuedEvent) event).getPointer();
			if (event.type == 256 && !pointer.isHandled())
			{
				Animator root = scene.getRoot();
				// A press while the level root has children only flushes them; the pending action
				// is applied only to a press when the root is empty.
				if (root.getChildren().size() > 0)
				{
					flushScene();
				}
				else
				{
					int type = actionType;
					if (type != -1 && type != -1)
					{
						// Actions set through onCommand carry no name, so findRootNode gives null
						// to applyEdit for them.
						applyEdit(pointer, findRootNode(actionName), actionType, actionValue, actionData);
						event.consume(this);
					}
				}
			}
		}
	}

	@Override
	public void handleEvent(GameEvent event)
	{
		// Type 16 closes the open editor, type 32 ends a region selection, and type 64 copies the
		// pointer into transform.
		if (event instanceof QueuedEvent)
		{
			Pointer pointer = ((QueuedEvent) event).getPointer();
			int type = event.type;
			if (type != 16)
			{
				if (type != 32)
				{
					if (type == 64)
					{
						pointer.applyTo(transform);
					}
				}
				else if (isRegionSelecting())
				{
					setOverlayVisible(false, ((QueuedEvent) event).getPointer());
					event.consume(this);
				}
			}
			else
			{
				SceneBase editor = getActiveEditor();
				if (editor != null && !pointer.isHandled())
				{
					// The pointer is marked handled so other handlers skip it, and the editor is
					// only marked as closing here; the pending action is dropped with it.
					event.consume(this);
					pointer.handle();
					if (!editor.isClosing())
					{
						editor.markClosing();
						clearPending();
					}
				}
			}
		}
	}

	public ListView createLabeledEditorWithName(int id, float arg1, String name, DefaultFont font, int data)
	{
		// A null name gives null labels and leaves the name index unset.
		String[] labels = name == null ? null : new String[] { name };
		ListView view = createEditorWithOptions(id, arg1, labels, font, data);
		if (name != null)
		{
			view.setNameIndex(getSceneIndex(name));
		}
		return view;
	}

	public ListView createEditorWithOptions(int id, float scale, String[] labels, DefaultFont font, int code)
	{
		// Type 575 is cast to ListView, so the game must create a ListView for it.
		ListView view = (ListView) createEditor(575, id, code);
		view.setNames(labels);
		view.setScale(scale);
		view.setFont(font);
		view.layoutItems();
		return view;
	}

	public SceneBase createEditor(int type, int arg, int code)
	{
		// Every editor gets these two properties and the bounding-box overlay; the cast assumes
		// each created widget is an OverlayScene.
		SceneBase view = getGame().createWidget(type, arg, new ItemContext(this));
		view.setProperty(2, 16);
		view.setProperty(3, 192);
		// this code means the editor is not registered
		if (code != 589505315)
		{
			registerEditor(view, code);
		}
		((OverlayScene) view).drawBBoxOverlay("sceneOverlayBBoxEditor", "sceneOverlayBBoxCoverageEditor");
		return view;
	}

	protected SceneBase registerEditor(SceneBase view, int id)
	{
		// The editor's hash is set to its code, the same value the command subtypes use.
		view.setHash(id);
		Integer n = new Integer(id);
		editorsByCode.put(n, view);
		return view;
	}

	protected SceneBase getEditorAt(int id)
	{
		Integer n = new Integer(id);
		return (SceneBase) editorsByCode.get(n);
	}

	public boolean isEditing()
	{
		return getDepth() == 2;
	}

	@Override
	public int anyAccepts(SceneNode node, int state)
	{
		// In the idle state nothing is accepted.
		if (state == 0)
		{
			return 0;
		}
		return super.anyAccepts(node, state);
	}

	@Override
	public void onTouch(TouchEvent source, int oldState, int newState)
	{
		super.onTouch(source, oldState, newState);
		// An editor returning to state 0 re-enables the camera tool once no editors remain.
		if (source instanceof SceneBase && newState == 0)
		{
			refreshOverlay2();
		}
	}

	public final SceneNode addChildWithScale(SceneNode node, float scale)
	{
		// Mode 3 is used; when canEditAt holds, addNodeToScene turns it into 3 & ~2 = 1.
		return addNodeToScene(node, scale, 3);
	}

	public SceneNode addNodeToScene(SceneNode node, float brushScale, int erasing)
	{
		// The transform is applied with the given mode, or with bit 2 cleared when canEditAt
		// holds, before the node is spawned as a scene of type 87; the rotation is set on the node
		// afterwards.
		SceneController controller = getGame();
		boolean canEdit = canEditAt(node.getType(), node.getSubtype());
		controller.applyElementTransform(node, brushScale, canEdit ? erasing & 0xFFFFFFFD : erasing);
		ViewParams viewParams = ViewParams.of(node);
		SceneNode scenenode = spawnScene(87, viewParams);
		if (canEdit)
		{
			node.prepareMatrix().setRotationAxis(1, 0.0f, -1.5707964f, 0.0f);
		}
		return scenenode;
	}

	public void setPendingAction(int actionType, int actionValue, Object data, String name)
	{
		this.actionType = actionType;
		this.actionValue = actionValue;
		actionData = data;
		actionName = name;
	}

	protected final EntityList getRootList()
	{
		return rootList;
	}

	protected final SceneNode findRootNode(String name)
	{
		// A node without a name (a copy taken from an unnamed parent) is found under none.
		return name == null ? null : (SceneNode) NodeLookup.find(rootList, name, 0);
	}

	protected final TouchTool getOverlay()
	{
		return overlay;
	}

	/**
	 * Default index used by createLabeledEditorWithName; subclasses can map names to indices.
	 */
	public int getSceneIndex(String name)
	{
		return 0;
	}

	protected abstract void applyEdit(Pointer pointer, SceneNode node, int position, int size, Object flags);

	protected final String getTag()
	{
		return currentTag;
	}

	protected abstract boolean rotateNode(SceneNode node, float direction, Vector3 delta);

	public final int getSelectionId()
	{
		return selectionId;
	}

	protected int getBaseIndex()
	{
		// Upper bound passed to MathUtil.wrapInt when command 106 cycles the edit mode.
		return 1;
	}

	public void setListener(TapHandler handler)
	{
		listener = handler;
	}

	/**
	 * An untracked handle with event mask 1, as used for the edit handle, which is shown outside
	 * editing as well.
	 */
	protected final AnimatedView createHandle(int code, int action)
	{
		return createHandleWithType(code, action, 1);
	}

	protected final AnimatedView createDefaultHandle(int code, int action)
	{
		return createTrackedHandle(code, action, 1);
	}

	protected abstract boolean deleteNode(SceneNode node);

	protected abstract void copyNodeState(SceneNode source, SceneNode target);

	private void applyLayoutMode(int mode)
	{
		GameObject sceneModel = scene;
		if (sceneModel != null)
		{
			ui.scene2.SceneNode root = sceneModel.getRoot();
			if (root != null)
			{
				root.setLayoutMode(mode);
			}
		}
	}

	protected final void setEditMode(int mode)
	{
		// The level root is flushed before onEditModeChanged runs, so it sees an empty root.
		editMode = mode;
		flushScene();
		onEditModeChanged(editMode);
	}

	protected void onEditModeChanged(int mode)
	{
		if (mode == 0)
		{
			refreshRootNodes();
		}
	}

	protected void refreshRootNodes()
	{
		updateNodeLists(getRootList());
	}

	protected void setSceneDirty(boolean paramBoolean)
	{
		// True shows the tracked handles and the controller, false hides both.
		syncSelection(paramBoolean);
		getController().setVisible(paramBoolean);
	}

	@Override
	public boolean dragOver(SceneNode paramZSceneNode, Vector3 paramVector3, Pointer paramPointer)
	{
		overlay.setPointPosition(paramPointer, paramVector3);
		if (listener != null)
		{
			listener.onSelected(paramZSceneNode);
			setListener(null);
			return true;
		}
		return false;
	}

	@Override
	public void onCommand(Object source, int type, int value, Object data)
	{
		setPendingAction(type, value, data, null);
	}

	/**
	 * The handle's controller state is the key code and its event mask the last argument, and the
	 * handle is owned by this tool.
	 */
	protected AnimatedView createHandleWithType(int code, int action, int event)
	{
		AnimatedView view = getGame().createDefaultElement(code);
		view.getController().setState(action);
		view.getController().setEventMask(event);
		view.setHash(code);
		view.setOwner(this);
		return view;
	}

	protected final AnimatedView createTrackedHandle(int code, int action, int event)
	{
		AnimatedView view = createHandleWithType(code, action, event);
		handleList.add(view);
		return view;
	}

	protected final void collectNodesInto(ui.scene2.SceneNode localSpriteElement, EntityList group)
	{
		ui.scene2.SceneNode.gatherParents(localSpriteElement.getChildren(), group);
	}

	/**
	 * Returns the nodes below the given controller whose flags match the given
	 * mask.
	 */
	protected final EntityList collectNodes(ui.scene2.SceneNode target, int mask)
	{
		// The list is cleared and refilled on every call, so callers that keep a selection across
		// other calls must copy it out first, as command 103 does.
		scratchList.clear();
		collectNodesInto(target, scratchList);
		DirtyFlags.collectFlagged(scratchList, mask);
		scratchList.compact();
		return scratchList;
	}

	protected final EntityList getSelectionOfKind(int mask)
	{
		// The level must be set, since its root is read without a null check.
		return collectNodes(scene.getRoot(), mask);
	}

	protected SceneBase getActiveEditor()
	{
		GameScene gameScene = getSession().getGameScene();
		// Only a sprite above the count captured in onShown counts as an editor; the base scene
		// never does.
		if (gameScene.getVisibleCount() <= baseCount)
		{
			return null;
		}
		return gameScene.getTopSprite();
	}

	protected final int getPendingState()
	{
		return pendingState;
	}

	protected final DataStore getState()
	{
		return state;
	}

	protected void setPendingState(int state)
	{
		flushScene();
		pendingState = state;
	}

	protected void traverseSubtree(EntityList group, Shape shape, FilteredBuffer buffer, int offset)
	{
		DirtyFlags.traverse(shape, group, buffer, offset);
	}

	protected void transformRect(Pointer pointer, Rectangle source, Rectangle target)
	{
		// Both corners are transformed in place, so source and target may be the same rectangle,
		// as setOverlayVisible passes them.
		float[] points = scratchFloats;
		points[0] = source.minX;
		points[1] = source.minY;
		points[2] = source.maxX;
		points[3] = source.maxY;
		pointer.transformPoints(points, 2, 1);
		target.setBounds(points[0], points[1], points[2], points[3]);
	}

	protected AbstractSceneTool(HomeScene game, int type, int subType, SceneArgs args)
	{
		super(game, type, subType, args);
		// The command codes are merged before any other state is built; the overlay here is a
		// CameraTool.
		mergeLayer(0, actionCodes);
		bounds = new Rectangle();
		bounds.reset();
		scratchList = new EntityList(16, 16, ItemFilter.create());
		rootList = new EntityList(16, 16, ItemFilter.create());
		handleList = new EntityList(16, 8);
		editorsByCode = new Hashtable();
		state = new DataStore();
		scratchVec = new float[4];
		transform = new Vector3();
		overlay = new CameraTool(game);
		// The key codes the handles answer to (their controllers' state): S commits, T takes in
		// the subtree, C copies, V pastes, B selects by rectangle, E and Q turn by the small angle,
		// W turns back by the large one and Delete (8) deletes.
		defaultHandleFlags = 'S';
		moveFlags = 'T';
		scaleFlags = 'C';
		rotateFlags = 'V';
		deleteFlags = 'B';
		upperFlags = 'E';
		lowerFlags = 'Q';
		flipFlags = 'W';
		groupFlags = 8;
	}

	/**
	 * The tool starts idle, not showing as other overlay scenes do, so that the world scene's
	 * toggle (GameWorldScene.updatePanels) opens it.
	 */
	@Override
	protected int getExtraDepth()
	{
		return 0;
	}

	protected final int getExtraCount()
	{
		// Number of sprites opened above the count captured in onShown; zero means no editor is
		// open.
		return getSession().getGameScene().getVisibleCount() - baseCount;
	}

	protected void rebuildScene(GameObject scene3)
	{
		// Nodes are collected into a fresh list sized like rootList and sorted back into rootList,
		// which is cleared in between.
		EntityList localGroup = new EntityList(rootList.size(), rootList.capacity(), ItemFilter.create());
		DirtyFlags.collectAll(scene3, localGroup);
		rootList.clear();
		ListSorter.apply(localGroup, true, 13, -2, rootList);
	}

	protected final String nextUniqueName()
	{
		GameObject scene3 = getScene3();
		String name;
		do
		{
			// Example: with the counter at 0 and "#0" already in the level, "#1" is returned and
			// the counter is left at 2.
			name = "#" + Integer.toString(nameCounter++);
		}
		while (DirtyFlags.findByName(scene3, 2, name) != null);
		return name;
	}

	public final Stage getSceneModel()
	{
		return ((HomeScene) getGame()).getResourceManager();
	}

	protected void updateBounds(Rectangle rectangle)
	{
		// The selection volume is the camera rig's view through the rectangle; a level seen
		// through no rig has none, and nothing is selected.
		if (getScene3().getRotatedNode() == null)
		{
			return;
		}
		// Each root node whose own controller, or failing that its parent's, is enabled has its
		// children filtered through the volume; the shape is recycled at the end.
		Shape source = getScene3().getRotatedNode().createAction(rectangle);
		EntityList group = getRootList();
		int count = group.size();
		for (int i = 0; i < count; i++)
		{
			SceneNode node = (SceneNode) group.get(i);
			ui.scene2.SceneNode controller = node.peekController();
			if (controller == null)
			{
				controller = node.getParent3().peekController();
			}
			if (controller != null && controller.isEnabled())
			{
				collectSubtree(node.getChildList(), source);
			}
		}
		source.recycle();
	}

	protected void setOverlayVisible(boolean visible, Pointer pointer)
	{
		SceneNode overlayNode = (OverlayNode) getChildAt(0);
		if (!visible)
		{
			// Hiding with a pointer and a spanned rectangle applies the selection; a pooled copy
			// is transformed and released, so bounds itself is left untouched until the reset
			// below.
			if (pointer != null && bounds.isValid())
			{
				Rectangle rect = Rectangle.copyOf(bounds);
				transformRect(pointer, rect, rect);
				updateBounds(rect);
				Rectangle.releasePooled(1);
			}
			overlay.setGestureHandler(null);
		}
		else
		{
			overlay.setGestureHandler(this);
		}
		RenderUtil.pushBounds(overlayNode, 0.0f, 0.0f, 1.0f, 1.0f);
		overlayNode.setVisible(visible);
		lastSnapDist = Float.MAX_VALUE;
		snapThreshold = Float.MAX_VALUE;
		// Reset so that the next drag starts a fresh rectangle in onDrag.
		bounds.reset();
	}

	/**
	 * While the selection overlay is shown, drags span the selection rectangle, in screen
	 * coordinates, from where the pointer was first dragged to where it is now.
	 */
	@Override
	public boolean onDrag(Object tool, Pointer pointer, float fromX, float fromY, float toX, float toY)
	{
		float x = pointer.getX();
		float y = pointer.getY();
		if (!bounds.isValid())
		{
			dragStartX = x;
			dragStartY = y;
		}
		// Example: a drag started at (100, 50) and now at (40, 80) gives the rectangle (40, 50) to
		// (100, 80).
		bounds.setBounds(Math.min(dragStartX, x), Math.min(dragStartY, y),
				Math.max(dragStartX, x), Math.max(dragStartY, y));
		return true;
	}

	protected boolean isRegionSelecting()
	{
		// Flag 1024 on the overlay node is read as region selection being under way.
		return getChildAt(0).hasFlag(1024);
	}

	private void updateNodeLists(EntityList group)
	{
		// Same controller fallback as updateBounds: a node without a controller uses its parent's,
		// and only nodes that end up with one have their children re-attached.
		int count = group.size();
		for (int i = 0; i < count; i++)
		{
			SceneNode node = (SceneNode) group.get(i);
			ui.scene2.SceneNode controller = node.peekController();
			if (controller == null)
			{
				controller = node.getParent3().peekController();
			}
			if (controller != null)
			{
				ensureAttachedNodes(node.getChildList());
			}
		}
	}

	protected boolean isMovable(SceneNode node)
	{
		// Flag 65536 decides which nodes get controllers in prepareNode.
		return node.hasFlag(65536);
	}

	protected void setTag(String value)
	{
		currentTag = value;
	}

	protected SceneNode pickTarget(SceneNode hover, SceneNode selected, SceneNode primary)
	{
		// By default the primary node is picked and the other two are ignored.
		return primary;
	}

	/**
	 * A quarter of pi, 45 degrees.
	 */
	protected float getLargeAngle()
	{
		return 0.7853982f;
	}

	/**
	 * Two degrees in radians.
	 */
	protected float getSmallAngle()
	{
		return 0.034906585f;
	}

	protected boolean processSingle(EntityList group)
	{
		// Returns false unless exactly one node is given, which is then passed to applySingle;
		// command 115 ignores the result.
		int count = group.size();
		boolean added = true;
		if (count == 1)
		{
			applySingle((SceneNode) group.first());
		}
		else
		{
			added = false;
		}
		return added;
	}

	protected void refreshOverlay2()
	{
		updateEditorFlag();
	}

	protected void translateNode(SceneNode node, Vector3 delta, SceneNode source)
	{
		node.prepareMatrix().translateByVec(1, delta);
	}

	protected void updateEditorFlag()
	{
		// The camera tool is enabled only while no editor is open above the base count.
		TouchTool overlay2 = overlay;
		if (overlay2 != null)
		{
			overlay2.setEnabled(getExtraCount() == 0);
		}
	}

	@Override
	protected void finish()
	{
		// The edit handle is shown again after the root is released, before the superclass
		// finishes.
		updateEditorFlag();
		getController().releaseRoot();
		editHandle.show();
		super.finish();
	}

	protected void applyParallelArrays(SceneNode[] group, SceneNode[] objects, SceneNode[] replacements, SceneNode[] original)
	{
		// The count comes from group, so replacements and original must be at least as long; a
		// null replacement leaves the node at that index as it is.
		int count = group.length;
		for (int i = 0; i < count; i++)
		{
			SceneNode sceneNode = replacements[i];
			if (sceneNode != null)
			{
				replaceNode(original[i], sceneNode);
			}
		}
	}

	/**
	 * Accepts only SceneNodes that have a controller with flags 1049600 set.
	 */
	class SelectableFilter extends Filter
	{
		@Override
		public boolean accept(Object test)
		{
			if (test instanceof SceneNode)
			{
				ui.scene2.SceneNode controller = ((SceneNode) test).peekController();
				if (controller != null && controller.hasFlags(1049600))
				{
					return true;
				}
			}
			return false;
		}
	}

	protected void flushScene()
	{
		// Detaches every child of the level root; it runs before edit mode or pending state
		// changes, and on a press while the root has children.
		getScene3().getRoot().detachAllChildren();
	}

}
