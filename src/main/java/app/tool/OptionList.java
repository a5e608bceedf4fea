/*
 * Shows one row per name given to setData, each row a label and two toggles, and binds the toggles
 * to model nodes looked up by that name through DirtyFlags.find. setData must run before
 * onLayoutFinished, which reads names.length to build the rows and three parallel arrays indexed
 * like names. A toggle click writes its value to the row's node, and a label click hands the name
 * to the owning tool. Each time the panel is shown, syncStates reconciles the toggle values with
 * node state.
 */
package app.tool;

import app.scene.HomeScene;
import app.scene3.DirtyFlags;
import app.scene3.GameObject;
import app.scene3.SceneNode;
import app.ui.layout.ScrollableRowLayout;
import control.VisibilityUtil;
import font.render.Color;
import app.res.StringTable;
import text.ComposedText;
import text.TextLiteral;
import ui.scene.AnimatedView;
import ui.scene.SceneController;
import app.util.ArrayUtil;
import app.collection.EntityList;

public class OptionList extends PanelBase {
	
	
	private GameObject model;
	private String[] names;
	private AnimatedView[] rowItems;
	private AnimatedView[] checkedStates;
	private AnimatedView[] visibleStates;
	private boolean dirty;
	private boolean initialPending = true;
	
	
	private SceneNode rowAt(int index) {
		String name = this.names[index];
		return findByName(name);
	}
	
	private SceneNode findByName(String name) {
		return DirtyFlags.find(this.model, name);
	}
	
	// Without its own controller a node falls back to its first child's controller
	private boolean isSelectable(SceneNode node) {
		boolean isSelectable;
		boolean check = false;
		ui.scene2.SceneNode material = node.peekController();
		if (material != null) {
			check = material.hasFlag(1024);
		} else {
			int childCount = node.getChildCount();
			// A node with no controller and no children counts as selectable; one whose first
			// child has no controller counts as not selectable.
			if (childCount == 0) {
				isSelectable = true;
				return isSelectable;
			}
			SceneNode first = node.getNthChild(0);
			ui.scene2.SceneNode material2 = first.peekController();
			if (material2 != null) {
				check = material2.hasFlag(1024);
			}
		}
		isSelectable = check;
		return isSelectable;
	}
	
	private boolean isMarked(SceneNode node) {
		// syncStates copies this flag into the row's first toggle.
		return node.hasFlag(1024);
	}
	
	private void setVisible(SceneNode node, boolean selectable) {
		ui.scene2.SceneNode material = node.peekController();
		if (material != null) {
			material.setEnabled(selectable);
		} else {
			EntityList children = node.getChildList();
			if (children != null) {
				VisibilityUtil.setVisible(children, selectable);
			}
		}
	}
	
	private void setChecked(SceneNode node, boolean checked) {
		node.setVisible(checked);
	}
	
	public OptionList(HomeScene scene, int id, int justify, ItemContext layout) {
		super(scene, id, justify, layout);
	}
	
	@Override
	public void onLayoutFinished() {
		super.onLayoutFinished();
		SceneController controller = getGame();
		setOverlayStyle(controller.createDrawable(1735552353));
		int height = this.names.length;
		this.rowItems = new AnimatedView[height];
		this.checkedStates = new AnimatedView[height];
		this.visibleStates = new AnimatedView[height];
		StringTable table = controller.getStrings();
		ComposedText selected = new ComposedText(new String[] {
			table.getString(1768846963),
			table.getString(1986622313)
		});
		ComposedText styled = new ComposedText(new String[]{
			table.getString(1819239275),
			table.getString(1970170991)
		});
		for(int i=0; i<height; ++i) {
			String name = this.names[i];
			AnimatedView label = createItem(new TextLiteral(name));
			AnimatedView checked = createItem(selected);
			AnimatedView styled2 = createItem(styled);
			ScrollableRowLayout group = (ScrollableRowLayout)controller.createNode(23);
			Color style = checked.getFont();
			float size = style.getSize();
			group.setLayer(3, false);
			// Row spacing is half the font size of the checked toggle, so a size of 24 gives 12.
			group.configureSimple(0, size / 2, 36);
			group.appendChild(label);
			group.appendChild(checked);
			group.appendChild(styled2);
			appendChild(group);
			this.rowItems[i] = label;
			this.checkedStates[i] = checked;
			this.visibleStates[i] = styled2;
			// dirty is set once any row exists, so a panel with at least one name reads node state
			// into the toggles on its first syncStates.
			this.dirty = true;
		}
	}
	
	@Override
	protected boolean canAttachChild(SceneNode node) {
		boolean handled = super.canAttachChild(node);
		if(!handled) {
			// Clicks are matched against the three arrays in turn: label, then checked toggle,
			// then visibility toggle.
			int i = ArrayUtil.indexOf(this.rowItems, node);
			if (i != -1) {
				AnimatedView label = (AnimatedView) node;
				SceneNode row = rowAt(i);
				String name = getNameAt(i);
				AbstractSceneTool owner = getOwner();
				// The tool's scene index for the name is cached, and the name becomes the tool's
				// tag before the change is reported.
				int index = owner.getSceneIndex(name);
				setCachedIndex(index);
				owner.setTag(name);
				this.notifyChanged();
			} else {
				i = ArrayUtil.indexOf(this.checkedStates, node);
				if(i != -1) {
					AnimatedView checked = (AnimatedView) node;
					// Any non-zero toggle value means on.
					boolean value = checked.getValue() != 0;
					SceneNode row = rowAt(i);
					setChecked(row, value);
				} else {
					i = ArrayUtil.indexOf(this.visibleStates, node);
					if(i != -1) {
						AnimatedView styled = (AnimatedView) node;
						boolean value = styled.getValue() != 0;
						SceneNode row = rowAt(i);
						setVisible(row, value);
					}
				}
			}
		}
		// Returns the base class's answer even when a row item was handled here.
		return handled;
	}
	
	protected final String getNameAt(int index) {
		return this.names[index];
	}
	
	public void setData(GameObject model, String[] names) {
		this.model = model;
		this.names = names;
	}
	
	public void syncStates() {
		// Does nothing until onLayoutFinished has built the rows.
		if (this.rowItems != null) {
			// on the first pass the toggles push their states to the nodes instead of reading them
			boolean initial = this.initialPending && !this.dirty;
			int count = this.names.length;
			
			for (int i = 0; i < count; i++) {
				SceneNode row = rowAt(i);
				boolean checked = isMarked(row);
				boolean visible = isSelectable(row);
				if (initial) {
					setChecked(row, this.checkedStates[i].getValue() != 0);
					setVisible(row, this.visibleStates[i].getValue() != 0);
				} else {
					this.checkedStates[i].setValue(checked ? 1 : 0);
					this.visibleStates[i].setValue(visible ? 1 : 0);
				}
			}
			
			// Both flags are cleared after every pass, so later calls always copy node state into
			// the toggles.
			this.dirty = false;
			this.initialPending = false;
		}
	}
	
	@Override
	protected void onShown() {
		super.onShown();
		syncStates();
	}
	
}
