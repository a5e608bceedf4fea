/*
 * Shows scene nodes as PanelHost items and turns item clicks into actions. A click reaches
 * canAttachChild and then handleItemClick, which lets a SelectionListener veto it through
 * canSelect and otherwise passes the content's type, subtype and user data to notifyListener. That
 * method tries the listener first, then the handler onShown found just below this list, then the
 * owning tool's setPendingAction with a label from setNames. The listener also hears onAttached
 * after each layout, and dispatch swallows several unconsumed event types.
 */
package app.tool;

import app.game.GameScene;
import app.scene.HomeScene;
import app.scene.PanelHost;
import app.scene.Theme;
import app.scene3.SceneNode;
import app.ui.layout.RowLayout;
import app.event.GameEvent;
import gui.element.TextElement;
import handler.EventHandler;
import handler.HitTest;
import input.QueuedEvent;
import text.DefaultFont;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneBase;
import ui.scene.SceneController;
import app.collection.EntityList;
import data.IntList;

public class ListView extends SyncedControl {

	
	private String[] labels;
	private EventHandler parentView;
	private SelectionListener listener;
	private float scale = 1;
	private int nameIndex = 0;
	private DefaultFont font = DefaultFont.STYLE_DEFAULT;
	
	public ListView(HomeScene scene, int id, int justify, ItemContext layout1) {
		super(scene, id, justify, layout1);
		// ListView.canAttachChild reports a change on item clicks only while these flags stay set;
		// DelegatingListView clears them.
		this.setFlags(3, 67108864);
		reset();
		setBackground(4);
	}

    @Override
    public void onLayoutFinished() {
        super.onLayoutFinished();
        SelectionListener listener2 = this.listener;
        if (listener2 != null) {
            listener2.onAttached(this);
        }
    }

    @Override
    protected boolean canAttachChild(SceneNode node) {
        boolean handled = false;
        handled = super.canAttachChild(node) || handled;
        int childIndex = indexOf(node);
        if (childIndex != -1) {
            if (!isLocked()) {
                if (hasFlags(3, 67108864)) {
                    notifyChanged();
                }
                handleItemClick((AnimatedView)node);
            }
            // Any child click counts as handled, even when the list is locked and nothing else
            // happens.
            return true;
        }
        return handled;
    }
    
	public void addItems(EntityList list) {
		AbstractSceneTool tool = getOwner();
		int count = list.size();
		float itemScale = getScale();
		
		for(int i = 0; i < count; ++i) {
			SceneNode node = (SceneNode) list.get(i);
			// Nodes for which hasFlags(2, 768) is false get flag 256 set in the same group; the
			// others keep their flags.
			if (!node.hasFlags(2, 768)) {
				node.setFlags(2, 256);
			}
			
			// Each node is wrapped by the tool at the scale that is current at the time of the
			// call.
			PanelHost host = (PanelHost) tool.addChildWithScale(node, itemScale);
			appendChild(host);
		}
	}
	
	protected PagerView createRootGroup() {
		SceneController controller = getGame();
		PagerView group = getInactiveChild();
		TextElement text = controller.createText();
		RowLayout layout = (RowLayout) getGame().createNode(24);
		layout.configure(0, 10, 1, 10);
		layout.setLayer(32, true);
		group.setPendingChild(layout);
		text.setStyle(font, createFooterDecor());
		text.setColor(0, Theme.highlightColor);
		group.setContent(text);
		return group;
	}
	
	public IntList collectItemIds() {
		int count = childCount();
		IntList list;
		// An empty list gives null rather than an empty IntList, so callers must check for null.
		if (count == 0) {
			list = null;
		} else {
			list = new IntList(count, 0);
			for (int i = 0; i < count; i++) {
				int id = childAt(i).getHash();
				// Children whose hash equals the constant ListViewFactory passes to createEditor
				// are left out.
				if (id != 589505315) {
					list.add(id);
				}
			}
		}
		return list;
	}

    @Override
    public void appendChild(SceneNode node) {
        super.appendChild(node);
        // Registers the list as a clip target of the node only once, even if the same node is
        // appended again.
        node.addClipTargetIfAbsent(this);
    }

    public int indexOfKey(int x, int y) {
        int count = childCount();
        int i = 0;
        while (i < count) {
            // Every child is cast to PanelHost; the first child whose content passes the hit test
            // wins, and -1 means none did.
            PanelHost child = (PanelHost)childAt(i);
            if (HitTest.hitTest(child.getChild(), x, y)) {
                return i;
            }
            i++;
        }
        return -1;
    }

	public final float getScale() {
		return this.scale;
	}

	protected final String getName(int index) {
		return this.labels[index];
	}

	protected final SelectionListener getListener() {
		return this.listener;
	}

	protected void handleItemClick(AnimatedView item) {
		SelectionListener listener1 = this.listener;
		// Only a listener answering true to canSelect suppresses the action, and items that are
		// not PanelHost never produce one.
		if (listener1 == null || !listener1.canSelect(this, item)) {
			if (item instanceof PanelHost) {
				PanelHost host = (PanelHost) item;
				SceneNode content = host.getChild();
				int x = content.getType();
				int y = content.getSubtype();
				Object data = content.getUserData();
				notifyListener(x, y, data);
			}
		}
	}

	public void setScale(float scale1) {
		this.scale = scale1;
	}

	public void setNames(String[] names) {
		this.labels = names;
	}

	public void setNameIndex(int index) {
		this.nameIndex = index;
	}

	/** Sets the text style of the list's title. */
	public void setFont(DefaultFont font) {
		this.font = font;
	}

	/** Lays the items out again, after the names, scale or font changed. */
	public void layoutItems() {
		reset();
	}
	
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
	
	protected void notifyListener(int x, int y, Object data) {
		SelectionListener listener1 = this.listener;
		
		if (listener1 != null) {
			listener1.onAction(this, x, y, data); // 通知列表操作
		} else {
			EventHandler view = this.parentView;
			if(view != null) {
				view.onCommand(this, x, y, data); // 通知前一场景
			} else {
				AbstractSceneTool tool = getOwner();
				// nameIndex picks the label, 0 unless setNameIndex changed it, and setNames must
				// have supplied a non-empty array.
				String name = getName(this.nameIndex);
				tool.setPendingAction(x, y, data, name);
			}
		}
	}

	@Override
	protected SceneNode createContent2() {
		return createRootGroup();
	}

    @Override
    public void dispatch(GameEvent event) {
        super.dispatch(event);

        if (event.consumed) {
            return;
        }

        // 0x1bf0 covers bits 4 to 9, 11 and 12, so type 16 (bit 4) is consumed after its pointer
        // is released, while type 1024 (bit 10) passes through.
        if ((event.type & 0x1bf0) != 0) {
            if (event.type == 16) {
                QueuedEvent queuedEvent = (QueuedEvent)event;
                queuedEvent.getPointer().release();
            }
            event.consume(this);
        }
    }

    // remembers the entry just below this one as the handler for item actions
    @Override
    protected void onShown() {
        super.onShown();
        // With one extra layer or none, parentView is reset to null on every show.
        int totalLayers = this.getOwner().getExtraCount();
        EventHandler eventHandler = null;
        if (totalLayers > 1) {
			GameScene gameScene = getSession().getGameScene();
        	// Example: at sprite index 3 the candidate is index 2; at index 0 there is no
        	// candidate.
        	int index = gameScene.indexOfSprite(this);
        	SceneBase scene;
        	if(index != -1) {
	        	int targetIndex;
        		if(index <= 0) targetIndex = -1;
	        	else targetIndex = index - 1;
	        	if (targetIndex == -1) {
	        		scene = null;
	        	} else {
	        		scene = gameScene.getSpriteAt(targetIndex);
	        	}
        	} else {
	        	// When this list is not among the sprites, the entry below the top sprite is used
	        	// if the top is showing; a top sprite that is not showing is kept as the candidate
	        	// itself.
	        	scene = gameScene.getTopSprite();
	        	if(scene != null && scene.isShowing()) {
	        		index = gameScene.indexOfSprite(scene);
	        		int targetIndex;
	        		if(index <= 0) {
	        			targetIndex = -1;
	        		} else {
	        			targetIndex = index - 1;
	        		}
	        		if (targetIndex == -1) {
		        		scene = null;
		        	} else {
		        		scene = gameScene.getSpriteAt(targetIndex);
		        	}
	        	}
        	}
			// A candidate that is not an EventHandler leaves parentView null.
			if(scene instanceof EventHandler) {
				eventHandler = (EventHandler) scene;
			}
		}
        this.parentView = eventHandler;
    }
	
	
}
