/*
 * Keeps a list that fills itself from a second list and shows remove and add buttons in its
 * overlay. When this object is the second list's listener, its canSelect answer of false lets
 * ListView.handleItemClick pass every clicked PanelHost there on to notifyListener. A new node is
 * created only if no current child passes the hit test for the same (x, y) and acceptKey allows
 * it. The add button exists only when onStart ran before attachPrimaryOverlay.
 */
package app.tool;

import app.scene.HomeScene;
import app.scene.PanelHost;
import app.scene3.NodeSpec;
import app.scene3.SceneNode;
import handler.EventHandler;
import text.TextLiteral;
import ui.scene.AnimatedView;

/**
 * This list is its own listener. onStart creates a second list, and nodes picked there are added
 * here through onAction and onCommand.
 */
public abstract class DelegatingListView extends ListView implements SelectionListener, EventHandler {
	
	
	private ListView owner2;
	private AnimatedView addButton;
	private AnimatedView removeButton;
	private boolean refreshing = false;
	
	public DelegatingListView(HomeScene scene, int id, int justify, ItemContext item, float scale1) {
		super(scene, id, justify, item);
		// Clears the flags the ListView constructor sets, so ListView.canAttachChild no longer
		// calls notifyChanged when one of this list's own items is clicked.
		this.clearFlags(3, 67108864);
		this.setScale(scale1);
	}
	
    @Override
    public void onLayoutFinished() {
        super.onLayoutFinished();
    }

    @Override
    protected boolean canAttachChild(SceneNode node) {
        boolean handled = false;
        handled = super.canAttachChild(node) || handled;
        // Reached only when ListView did not treat the node as one of its items; the remove button
        // runs the onPrepare3 hook and reports a change unless the list is locked.
        if (!handled) {
            if (node == this.removeButton) {
                if (!isLocked()) {
                    onPrepare3();
                    this.notifyChanged();
                }
            } else if (node == this.addButton) {
                if (!this.owner2.isWaiting()) {
                    AbstractSceneTool editor = getOwner();
                    editor.setActiveEditor(this.owner2);
                }
                // A click on the add button counts as handled even when the second list is
                // waiting.
                return true;
            }
        }
        return handled;
    }

	@Override
	public boolean canSelect(ListView view, SceneNode node) {
		return false;
	}
	
	@Override
	protected boolean handleBackKey() {
		boolean handled = super.handleBackKey();
		if(handled) {
			this.addFlag(2097152);
		}
		return handled;
	}

	@Override
	public void onCommand(Object view, int x, int y, Object data) {
		// A picked entry is added while isRefreshing() is true, or else only when no existing
		// child's content passes HitTest.hitTest for (x, y).
		if (this.isRefreshing() || this.indexOfKey(x, y) == -1) {
			if (acceptKey(x, y)) {
				AbstractSceneTool scene = getOwner();
				SceneNode item = scene.getSceneModel().createNodeWithSpec(x, y, (NodeSpec)data);
				float scale1 = this.getScale();
				PanelHost host = (PanelHost) scene.addChildWithScale(item, scale1);
				this.appendChild(host);
			}
		}
	}

	@Override
	protected void handleItemClick(AnimatedView item) {
		// Overrides ListView so a click on one of this list's own items only moves focus and never
		// reaches a listener or the pending-action fallback.
		selectItem(item);
	}

	/** The item becomes the focused node of its input root, which is this list's selection. */
	protected void selectItem(AnimatedView item) {
		item.getController().notifyRootChanged();
	}

	@Override
	public boolean onAction(ListView list, int x, int y, Object data2) {
		this.onCommand(list, x, y, data2);
		return true;
	}

	@Override
	public void onAttached(ListView list) {
	}

	protected abstract ListView createOwner();

	public final boolean isRefreshing() {
		return this.refreshing;
	}

	protected boolean acceptKey(int x, int y) {
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ListView list = this.createOwner();
		this.owner2 = list;
		// A listener already present, such as one ListViewFactory.create installs, is left in
		// place, and this object then receives nothing from that list.
		SelectionListener listener = list.getListener();
		if (listener == null) {
			this.owner2.setListener(this);
		}
	}

	protected boolean hasFlagAt(int x, int y, int flag) {
		AbstractSceneTool scene = getOwner();
		SceneNode node = scene.getSceneModel().createNode(x, y);
		if(node != null && node.hasFlag(flag)) {
			return true;
		}
		return false;
	}

    protected void onPrepare3() {
    }

    @Override
    protected void attachPrimaryOverlay(SceneNode node) {
        super.attachPrimaryOverlay(node);
		// The remove button goes into slot 0 and the add button into slot 1. owner2 is set only in
		// onStart, so the add button appears only if that ran first.
		this.removeButton = createScene(4);
		node.replaceChildAt(0, this.removeButton);
		if(this.owner2 != null) {
			TextLiteral literal = new TextLiteral("Add");
			this.addButton = this.createSceneWith(1, literal, createHeaderDecor());
			node.replaceChildAt(1, this.addButton);
        }
    }
	
	
}
