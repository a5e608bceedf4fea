/*
 * Scene editor that works directly on the level being played. When the layer reaches state 2 it
 * takes the game's current level, gives the level's root input routing, makes sure the edit group
 * exists and builds the panels. While editing, dispatch passes each event through preHandleEvent,
 * the level's nodes, handleEvent and finally the camera overlay. Every edit (add, move, resize,
 * turn, delete, paste, reorder) calls markChanged on the level. commitEdit then uses that flag to
 * decide whether saveLevel turns the editable nodes into entities and stores the level document.
 */
package app.tool;

import app.collection.EntityList;
import app.event.GameEvent;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.geometry.Shape;
import app.geometry.Shape3D;
import app.graphics.ViewContext;
import app.leveldata.SceneLevelData;
import app.render.RotatedNode;
import app.scene.HomeScene;
import app.scene3.DirtyFlags;
import app.scene3.GameObject;
import app.scene3.NodeSpec;
import app.scene3.SceneNode;
import app.scene3.SceneView;
import app.util.FilteredBuffer;
import app.vecmath.Vector3;
import data.Entity;
import game.GameStructLevel;
import game.LevelGrid;
import game.LevelScreen;
import input.Pointer;
import scene.SceneEntity;
import text.DefaultFont;
import ui.scene.SceneArgs;
import ui.scene2.Animator;
import ui.scene2.OverlayNode;

/**
 * The scene editor of a game world (scene type 574, made by GameWorldScene and opened when its
 * level raises the one-shot flag 4 of word 3). It edits the level being played:
 * <ul>
 * <li>editable nodes (flag 65536) are dragged, resized, turned (107 to 110), deleted (111),
 * reordered (112, 113), copied (103) and pasted (104); a tap on the level adds the node picked in
 * the node list (117) to the edit group; 102 takes in the editable nodes below the selected
 * ones, such as a polygon's vertices, and 115 makes the one selected node the paste target;</li>
 * <li>the panels are the view toolbar (114), the option list of the level's named groups (116)
 * and the node list (117);</li>
 * <li>the camera (CameraTool) takes the events the nodes leave;</li>
 * <li>a commit (101) with changes writes the level document (SceneLevelData) to the level's
 * saved-files path and closes the editor.</li>
 * </ul>
 */
public class SceneTool extends AbstractSceneTool
{

	/** The name of the group new nodes go into. */
	public static final String EDIT_GROUP = "EditLayer";

	/** Type of the group node new nodes go into, a plain node of the world. */
	private static final int GROUP_TYPE = 13;

	/** Node type of an edited polygon, as the node list offers it. */
	public static final int POLYGON_TYPE = 117;

	public SceneTool(HomeScene game, int type, int subType, SceneArgs args)
	{
		super(game, type, subType, args);
	}

	/**
	 * Slot 0 holds the rectangle shown while selecting by area (setOverlayVisible), hidden at first.
	 */
	@Override
	protected SceneNode findSceneNode()
	{
		OverlayNode area = (OverlayNode) getGame().createNodeOfType(5);
		area.setVisible(false);
		return area;
	}

	@Override
	protected void attachPrimaryOverlay(SceneNode root)
	{
		super.attachPrimaryOverlay(root);
		// The buttons of the option list and the node list, shown while editing; G and N open them.
		createDefaultHandle(116, 'G');
		createDefaultHandle(117, 'N');
	}

	/**
	 * The level being played when the editor opens is the one edited. Its panels are made anew
	 * for it once it is attached.
	 */
	@Override
	protected void onLayerChanged(int prevState, int newState)
	{
		// setScene runs before the super call so that the inherited layer handling works on the
		// current level.
		if (newState == 2)
		{
			setScene(((app.ui2.GameApp) getSession().getGameApp()).getGameManager().getCurrentLevel());
		}
		super.onLayerChanged(prevState, newState);
		// Panels are made only after attaching and only when a level was found; a null current
		// level leaves the editor without panels.
		if (newState == 2 && getScene3() != null)
		{
			createPanels(getScene3());
		}
	}

	/**
	 * The level's input root gets to route the pointer events the editor hands it to the nodes
	 * hit, the edit group is made when missing, and the camera follows the level.
	 */
	@Override
	protected void attachScene(GameObject scene3, boolean attach)
	{
		if (attach)
		{
			Animator root = scene3.getRoot();
			root.setRoot(root);
			// Called for its side effect: the edit group exists before the super call attaches the
			// level.
			getEditGroup(scene3);
		}
		super.attachScene(scene3, attach);
		// The camera gets the level as its host only while attached and only when the level is a
		// SceneView; otherwise the host is cleared to null.
		getOverlay().setHost(attach && scene3 instanceof SceneView ? (SceneView) scene3 : null);
	}

	/** Option list (116) of the level's named groups and node list (117) of the nodes to add. */
	protected void createPanels(GameObject scene3)
	{
		// The option list is filled with the level and the names collected from its direct
		// children.
		OptionList options = (OptionList) createEditor(579, 0, 116);
		options.setData(scene3, getGroupNames(scene3));
		// The node list is labelled with the edit group's name, and its picks are handled by
		// NodePicker.
		ListView nodes = createLabeledEditorWithName(0, 1.0f, EDIT_GROUP, DefaultFont.STYLE_DEFAULT, 117);
		nodes.setListener(new NodePicker());
	}

	/** The names of the level's named child nodes, the edit group among them. */
	private String[] getGroupNames(GameObject scene3)
	{
		// Only direct children are scanned. Null entries and unnamed children are skipped and
		// order is kept; for example, children [A, unnamed, EditLayer] give ["A", "EditLayer"]. A
		// level with no child list gives an empty array.
		EntityList children = scene3.getChildList();
		EntityList names = new EntityList(8, 8);
		int count = children == null ? 0 : children.size();
		for (int i = 0; i < count; i++)
		{
			SceneNode child = (SceneNode) children.get(i);
			if (child != null && child.getName() != null)
			{
				names.add(child.getName());
			}
		}
		String[] result = new String[names.size()];
		names.toArray(result);
		return result;
	}

	/** The group of the level new nodes go into, added to the level the first time. */
	protected final SceneNode getEditGroup(GameObject scene3)
	{
		// The lookup uses both GROUP_TYPE and EDIT_GROUP, so once the group has been appended,
		// later calls find and return that same node instead of adding another.
		SceneNode group = DirtyFlags.findByName(scene3, GROUP_TYPE, EDIT_GROUP);
		if (group == null)
		{
			group = (SceneNode) getSceneModel().createObject(GROUP_TYPE, 0);
			group.setName(EDIT_GROUP);
			// A plain node has no child list until given one.
			group.setLayer(4, true);
			scene3.appendChild(group);
		}
		return group;
	}

	/**
	 * While editing, each event goes to the level: first to preHandleEvent, then to the nodes
	 * through the level's input root, then to handleEvent. The camera takes what is left.
	 */
	@Override
	public void dispatch(GameEvent event)
	{
		super.dispatch(event);
		GameObject scene3 = getScene3();
		// Events are handled only while editing, with a level present, and only if the inherited
		// dispatch did not consume them.
		if (isEditing() && scene3 != null && !event.consumed)
		{
			preHandleEvent(event);
			if (!event.consumed)
			{
				scene3.getRoot().dispatch(event);
				// A key a polygon took added a vertex or closed it.
				if (event.consumed && event.target instanceof PolygonNode)
				{
					scene3.markChanged();
				}
			}
			// handleEvent runs whether or not the level's nodes consumed the event; only the
			// camera depends on the event still being unconsumed.
			handleEvent(event);
			if (!event.consumed)
			{
				getOverlay().dispatch(event);
				// A press the camera took is held by the editor, so that its tap comes here too.
				if (event.target == getOverlay())
				{
					event.consume(this);
				}
			}
		}
	}

	/** The camera runs on the editor's ticks. */
	@Override
	protected void onStatusChanged(int delta)
	{
		super.onStatusChanged(delta);
		if (isEditing())
		{
			// The camera's tick uses the same delta and is skipped while not editing.
			getOverlay().onStatusChanged(delta);
		}
	}

	/**
	 * A commit with changes writes the level and closes the editor: marked closing, it is hidden
	 * by the world scene's toggle that super.commitEdit runs.
	 */
	@Override
	public boolean commitEdit()
	{
		GameObject scene3 = getScene3();
		// With no changes, nothing is written and the editor is not marked closing, but
		// super.commitEdit still runs. saveLevel's result is not checked, so a level that is not a
		// LevelScreen still closes.
		if (scene3 != null && scene3.hasChanges())
		{
			saveLevel(scene3);
			markClosing();
		}
		return super.commitEdit();
	}

	/**
	 * Writes the level document of the edited level: the settings of the level it was made from
	 * and one "sentity" for each node holding editable nodes, with those nodes as its children. It
	 * goes to the level's saved-files path, which the level grid reads before the assets.
	 */
	protected boolean saveLevel(GameObject scene3)
	{
		// Only a LevelScreen has a grid and a current cell to write to; any other scene writes
		// nothing and returns false.
		if (!(scene3 instanceof LevelScreen))
		{
			return false;
		}
		LevelScreen level = (LevelScreen) scene3;
		LevelGrid grid = (LevelGrid) level.getScene();
		GameStructLevel cell = level.getCurrentNode();
		SceneLevelData data = new SceneLevelData(grid, cell.getProperties(), createEntities(grid.getEntity(), scene3));
		// Passing true to getLevelPath picks the saved-files path, which the grid reads before the
		// assets.
		grid.storeLevel(grid.getLevelPath(cell.getLevelId(), true), data);
		return true;
	}

	/**
	 * One entity for each node below the scene that holds editable nodes and is not itself one or
	 * inside one (a polygon's vertices are written by the polygon).
	 */
	protected EntityList createEntities(Entity names, GameObject scene3)
	{
		// All nodes below the scene are collected. Editable nodes and anything inside one are
		// skipped, because their owner writes them.
		EntityList all = new EntityList(32, 32);
		DirtyFlags.collectAll(scene3, all);
		EntityList groups = new EntityList(4, 4);
		int count = all.size();
		for (int i = 0; i < count; i++)
		{
			SceneNode node = (SceneNode) all.get(i);
			if (isMovable(node) || isInsideMovable(node, scene3))
			{
				continue;
			}
			SceneEntity group = null;
			int childCount = node.getChildCount();
			// Child slots can hold null, so the loop runs over slot indices but counts only
			// non-null children until childCount have been seen. For example, slots [null, A, B]
			// with childCount 2 stop after B.
			for (int j = 0, seen = 0; seen < childCount; j++)
			{
				SceneNode child = node.getChildAt(j);
				if (child != null)
				{
					seen++;
					if (isMovable(child))
					{
						// The group entity is made only on the first editable child, so nodes with
						// no editable children are left out of the document.
						if (group == null)
						{
							group = new SceneEntity(names, node.getType(), node.getSubtype(), node.getName(), null, null);
						}
						group.addChild(createEntity(names, child));
					}
				}
			}
			if (group != null)
			{
				groups.add(group);
			}
		}
		return groups;
	}

	private boolean isInsideMovable(SceneNode node, GameObject scene3)
	{
		// The walk stops at the scene itself or at a null parent, so ancestors above the scene are
		// never checked.
		for (SceneNode parent = node.getParent3(); parent != null && parent != scene3; parent = parent.getParent3())
		{
			if (isMovable(parent))
			{
				return true;
			}
		}
		return false;
	}

	/** The node's type, name, transform, bounds when it lays out, and its own properties. */
	protected SceneEntity createEntity(Entity names, SceneNode node)
	{
		Transform matrix = node.getMatrix();
		// A node without a matrix is saved with a null transform.
		scene.Transform transform = matrix == null ? null : scene.Transform.create((Transform) matrix.copy());
		BoundingBox box = node.needsLayout() ? node.getShape() : null;
		SceneEntity entity = new SceneEntity(names, node.getType(), node.getSubtype(), node.getName(), transform, box);
		// Marked editable, so the saved entity is an editable node again when the level is loaded.
		entity.setEditable(true);
		node.writeBuffer(entity);
		return entity;
	}

	/**
	 * Makes the node of the list pick (type, subtype and build spec) and adds it to the root node
	 * named by the list, or to the edit group, where the pointer is on the level. The new node is
	 * selected.
	 */
	@Override
	protected void applyEdit(Pointer pointer, SceneNode parent, int type, int subType, Object data)
	{
		GameObject scene3 = getScene3();
		SceneNode node = createNode(type, subType, data);
		if (parent == null)
		{
			// With no named parent from the list, the node goes into the edit group, which is
			// created first if missing.
			parent = getEditGroup(scene3);
		}
		// Each Vector3.obtain is paired with one releaseOne below, so the temporary vector is
		// returned on every path through this method.
		Vector3 at = Vector3.obtain();
		RotatedNode rig = scene3.getRotatedNode();
		if (rig != null)
		{
			// The camera maps the pointer into the level, as it does for its own moves.
			getOverlay().updateFromEvent(pointer);
			at.copyFrom(getOverlay().getPoint(pointer));
		}
		else
		{
			pointer.applyTo(at);
		}
		// The point is converted into the parent's space before it becomes the node's translation,
		// so the node appears under the pointer whatever transform the parent has.
		scene3.transformPoint(parent, at);
		node.prepareMatrix().setTranslation(at.x, at.y, at.z);
		Vector3.releaseOne();
		// The node is appended before addNode, which needs it in the level in order to list and
		// select it.
		parent.appendChild(node);
		addNode(node);
	}

	/**
	 * The polygon is the editor's own node; any other type is made by the world's factory.
	 */
	protected SceneNode createNode(int type, int subType, Object data)
	{
		if (type == POLYGON_TYPE)
		{
			PolygonNode polygon = new PolygonNode((ViewContext) getSceneModel(), type, subType);
			// The new polygon starts as a flat unit square centred on its origin: x and y from
			// -0.5 to 0.5, z 0.
			polygon.setShape(new BoundingBox(-0.5f, -0.5f, 0f, 0.5f, 0.5f, 0f));
			polygon.initialize();
			return polygon;
		}
		// For types other than the polygon, data must be a NodeSpec, or the cast throws
		// ClassCastException; the polygon ignores data.
		return getSceneModel().createNodeWithSpec(type, subType, (NodeSpec) data);
	}

	/**
	 * A node just put into the level: listed among the root nodes, made editable, selected, and
	 * the level marked changed.
	 */
	private void addNode(SceneNode node)
	{
		rebuildScene(getScene3());
		prepareNode(node);
		// A node without a controller is still listed and marked changed, but it is not selected.
		ui.scene2.SceneNode controller = node.peekController();
		if (controller != null)
		{
			controller.joinParent();
		}
		getScene3().markChanged();
	}

	/**
	 * Takes in the editable nodes below node that are not yet selected. Returns whether any was.
	 */
	@Override
	protected boolean acceptNode(SceneNode node)
	{
		EntityList below = new EntityList(8, 8);
		DirtyFlags.collectAll(node, below);
		boolean accepted = false;
		int count = below.size();
		for (int i = 0; i < count; i++)
		{
			SceneNode child = (SceneNode) below.get(i);
			if (isMovable(child))
			{
				prepareNode(child);
				ui.scene2.SceneNode controller = child.peekController();
				// A node counts only if its controller exists, is not dirty, and joinParent
				// succeeds; the result is true if at least one node was taken in.
				if (controller != null && !controller.isDirty2() && controller.joinParent())
				{
					accepted = true;
				}
			}
		}
		return accepted;
	}

	/** The one selected node becomes the node pasted copies go into (see ArrayBinder). */
	@Override
	protected boolean applySingle(SceneNode node)
	{
		// The tag is set even when the name is null, which clears it; the method then returns
		// false. For example, an unnamed node reports failure.
		setTag(node.getName());
		return node.getName() != null;
	}

	/**
	 * Turns the node by angle (radians) about the Z axis through center, its position and its
	 * own rotation alike.
	 */
	@Override
	protected boolean rotateNode(SceneNode node, float angle, Vector3 center)
	{
		Transform matrix = node.prepareMatrix();
		Vector3 offset = Vector3.obtain();
		matrix.getTranslationVec(offset);
		// The position is turned about center rather than about the origin. For example, a node at
		// (2, 0, 0) turned by π about (1, 0, 0) ends at (0, 0, 0).
		offset.set(offset.x - center.x, offset.y - center.y, offset.z - center.z);
		offset.setRotatedAroundZ(offset, angle);
		matrix.setTranslation(center.x + offset.x, center.y + offset.y, center.z + offset.z);
		// The rotation takes degrees.
		matrix.setRotation(1, (float) Math.toDegrees(angle), 0.0f, 0.0f, 1.0f);
		Vector3.releaseOne();
		getScene3().markChanged();
		return true;
	}

	/** Takes the node out of the level, after clearing the selection it is in. */
	@Override
	protected boolean deleteNode(SceneNode node)
	{
		// A node without a parent is not in the level; nothing changes and false is returned.
		SceneNode parent = node.getParent3();
		if (parent == null)
		{
			return false;
		}
		// The selection is cleared before the node leaves its parent, so it is never left holding
		// a removed node.
		flushScene();
		parent.removeChild(node);
		node.release();
		getScene3().markChanged();
		return true;
	}

	/**
	 * Pasting: the copy goes into source, the node its original was in (or the tagged node), or
	 * into the edit group when that node is gone. replaceNode then makes it editable and selects
	 * it.
	 */
	@Override
	protected void copyNodeState(SceneNode source, SceneNode target)
	{
		// A null source means the original's parent is gone, so the copy falls back to the edit
		// group.
		SceneNode parent = source != null ? source : getEditGroup(getScene3());
		parent.appendChild(target);
		getScene3().markChanged();
	}

	/**
	 * Selecting by area: each node at or below the group whose origin lies in the shape (the
	 * camera's view through the rectangle, see updateBounds) goes into the buffer when the
	 * buffer's filter takes it.
	 */
	@Override
	protected void traverseSubtree(EntityList group, Shape shape, FilteredBuffer buffer, int offset)
	{
		if (group == null)
		{
			return;
		}
		Shape3D volume = (Shape3D) shape;
		Vector3 position = Vector3.obtain();
		for (int i = offset, limit = group.limit(); i < limit; i++)
		{
			SceneNode node = (SceneNode) group.get(i);
			// Nodes without a matrix are skipped together with their whole subtree, since the
			// recursive call is inside this check.
			if (node != null && node.getMatrix() != null)
			{
				node.computeRelativeTransform(getScene3(), position);
				// The buffer's filter is asked first. A containment type of 0 means the node's
				// origin lies outside the volume, and that node is not stored.
				if (buffer.accepts(node) && volume.getContainmentType(position.x, position.y, position.z, 0.0f) != 0)
				{
					buffer.store(node);
				}
				// Children are always scanned from index 0. Each nested call obtains and releases
				// its own vector, so the pool stays balanced.
				traverseSubtree(node.getChildList(), shape, buffer, 0);
			}
		}
		Vector3.releaseOne();
	}

	/** Drags move the selection; the level is changed. */
	@Override
	protected void translateNode(SceneNode node, Vector3 delta, SceneNode source)
	{
		// The move is applied by the super call first and then the level is marked changed.
		super.translateNode(node, delta, source);
		getScene3().markChanged();
	}

	/** Resizes change the level. */
	@Override
	public void adjust(SceneNode item, Vector3 delta, Vector3 zoomFlags, boolean shrink)
	{
		super.adjust(item, delta, zoomFlags, shrink);
		getScene3().markChanged();
	}

	/** Moving nodes to the front or back of their parent (112, 113) changes the level too. */
	@Override
	protected boolean canAttachChild(SceneNode item)
	{
		// The level is marked changed only when the super call allowed the move and the item's
		// subtype is 112 or 113; the result returned is the super call's.
		boolean ok = super.canAttachChild(item);
		int command = item.getSubtype();
		if (ok && (command == 112 || command == 113) && getScene3() != null)
		{
			getScene3().markChanged();
		}
		return ok;
	}

	/**
	 * The node list: it shows a polygon to add, and a pick waits for a tap on the level, where
	 * applyEdit adds the node to the edit group.
	 */
	private final class NodePicker implements SelectionListener
	{
		@Override
		public boolean onAction(ListView view, int type, int subType, Object data)
		{
			// The pick is not added at once; it waits as a pending action aimed at the edit group
			// until a tap on the level triggers applyEdit.
			setPendingAction(type, subType, data, EDIT_GROUP);
			return true;
		}

		@Override
		public boolean canSelect(ListView view, SceneNode node)
		{
			// List entries are templates and can never be selected as level nodes.
			return false;
		}

		/** The items go in once the list is laid out, since they need its content. */
		@Override
		public void onAttached(ListView view)
		{
			// Filling only an empty list prevents a second polygon item from being added when the
			// list is attached again.
			if (view.childCount() == 0)
			{
				EntityList items = new EntityList(1, 1);
				items.add(createNode(POLYGON_TYPE, 0, null));
				view.addItems(items);
			}
		}
	}
}
