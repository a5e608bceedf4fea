/*
 * A scene node that holds one child view in slot 0 and lets the user step through a list of values
 * taken from a DefaultFont source. When a child goes into slot 0, insertChild searches it for a
 * TextElement and a Sprite and caches them. setValue stores the value and then pushes it into both
 * cached views through syncSelector and syncSlider. dispatch turns input codes 65538 and 65539
 * into steps of -1 and +1 through runTransition unless flag 4194304 is set. prepareLayout detaches
 * and destroys the old child before a new layout is built.
 */
package app.scene;

import text.DefaultFont;
import app.event.GameEvent;
import app.game.GameScene;
import app.graphics.ContentHolder;
import app.input.GameEventData;
import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import app.touch.Touchable;
import app.units.SoundPlayer;
import font.render.Color;
import gui.element.Sprite;
import gui.element.TextElement;
import app.choice.SettingWidget;
import ui.scene.SceneBase;
import ui.scene.ViewParams;
import ui.scene.WidgetPredicate;

public class NavigableScene extends SpriteButton implements WidgetPredicate, ContentHolder, SettingWidget {

	/**
	 * Sprite found inside the slot-0 child; its state index mirrors the current value.
	 */
	private Sprite selector;
	/**
	 * TextElement found inside the slot-0 child; null while slot 0 is empty or holds no match.
	 */
	private TextElement scroller;
	/**
	 * Passed as the index argument to findChildAt when the selector is looked up.
	 */
	private int sliderTag;

	public NavigableScene (HomeScene parent, int kind, int subKind, ViewParams layout) {
		super(parent, kind, subKind, layout);
		int value = 640;
		// setLayer runs during construction, so a subclass override of getInitialMode runs before
		// that subclass's own fields are initialised.
		setProperty(2, value);
		setLayer(getInitialMode(), false);
		getController();
		setAnimationIndex(0);
		parent.styleSceneNode(this, layout);
	}

	@Override
	protected void onLayoutFinished () {
		super.onLayoutFinished();
		// Only when slot 0 is still empty after layout does the owner build and attach a decorated
		// node for this scene.
		if (getFirstChild() == null) {
			HomeScene root = (HomeScene) getOwner();
			root.attachDecoratedNode(this);
			int viewportId = getDepth();
			setDepth(viewportId);
		}
	}

	@Override
	protected void applyAnimation (int id) {
		// The animation id is used directly as the sound id.
		SoundPlayer audio = getOwner().getContext().getApp().getSoundPlayer();
		// The player may be missing.
		if (audio != null) {
			audio.play(id);
		}
	}

	public SceneNode createView () {
		HomeScene root = (HomeScene) getOwner();
		// The owner builds the widget from this node's own type, sub kind and params.
		return root.createWidget(getType(), getSubKind(), getParams());
	}

	protected int getInitialMode () {
		return 1;
	}

	protected final GameScene getSceneHost () {
		return (GameScene) getRootScene();
	}

	protected final SceneBase getActiveScene () {
		GameScene overlay = getSceneHost();
		return overlay.getActiveSprite();
	}

	protected boolean trySaveSettings (SceneBase settings) {
		// Switches the host's root sprite only for a non-null scene that is not waiting, and
		// reports whether it did.
		if (settings != null && settings.isWaiting() == false) {
			getSceneHost().setRootSprite(settings);
			return true;
		}
		return false;
	}

	@Override
	public void prepareLayout () {
		super.prepareLayout();
		SceneNode oldItem = getFirstChild();
		// Slot 0 is cleared before the old child is destroyed, so insertChild(0, null) drops the
		// cached scroller and the scene never points at a destroyed child.
		if (oldItem != null) {
			setChild(null);
			if (oldItem instanceof Touchable) {
				Touchable t = (Touchable) oldItem;
				removeClipTarget(t);
			}
			oldItem.destroy();
		}
	}

	public void setChild (SceneNode item) {
		insertChild(0, item);
	}

	protected void syncSlider () {
		if (selector != null) {
			int value = getValue();
			// Out-of-range values leave the sprite unchanged; with 3 states, a value of 3 or -1 is
			// ignored.
			if (value >= 0 && value < selector.getStateCount()) {
				selector.setState(value);
			}
		}
	}

	protected void syncSelector () {
		if (scroller != null) {
			int ordinal = getValue();
			// The value must be below the format length and is then applied as the wrap width.
			if (ordinal >= 0 && ordinal < scroller.getFormatLength()) {
				scroller.setWrapWidth(ordinal);
			}
		}
	}

	@Override
	public boolean isDirty () {
		// While flag 4194304 is clear, a node at depth 2 always reports dirty, whatever the base
		// says.
		if (hasFlag(4194304) == false && getDepth() == 2) {
			return true;
		}
		return super.isDirty();
	}

	@Override
	public int getLevelCount () {
		int controllerCount = super.getLevelCount();
		// A base count of exactly 1 is replaced by the selector's state count; for example, base 1
		// with a 4-state selector gives 4.
		if (controllerCount == 1 && selector != null) {
			controllerCount = selector.getStateCount();
		}
		return controllerCount;
	}

	@Override
	public Sprite getSprite () {
		return selector;
	}

	/**
	 * The source's entries become the values this widget steps through.
	 */
	@Override
	public void setSource (DefaultFont source) {
		setFormat(source);
	}

	public final TextElement getScroller () {
		return scroller;
	}

	@Override
	public void attachTo (Color style) {
		super.attachTo(style);
		if (scroller != null) {
			scroller.attachTo(style);
		}
	}

	@Override
	public void setFormat (DefaultFont fontLib) {
		// The scroller gets the font before the base class does.
		if (scroller != null) {
			scroller.setFormat(fontLib);
		}
		super.setFormat(fontLib);
	}

	@Override
	public void setValue (int ordinal) {
		// The base stores the value first, so both sync methods read the new value through
		// getValue.
		super.setValue(ordinal);
		syncSelector();
		syncSlider();
	}

	@Override
	public SceneNode insertChild (int position, SceneNode item) {
		SceneNode oldItem = super.insertChild(position, item);
		// Only slot 0 drives the cached views; inserts at other positions leave them as they are.
		if (position == 0) {
			if (item == null) {
				scroller = null;
			} else {
				scroller = (TextElement) DirtyFlags.findChild(item, 112, 0xFFFFFFFE);
				if (scroller != null) {
					// The found scroller becomes the main child view and is synced to the current
					// value at once.
					setMainChildView(scroller);
					syncSelector();
				}
				selector = (Sprite) DirtyFlags.findChildAt(item, sliderTag, 113, 0xFFFFFFFE);
			}
		}
		return oldItem;
	}

	public SceneNode getFirstChild () {
		return getChildAt(0);
	}

	@Override
	public SceneNode getChild () {
		return getFirstChild();
	}

	@Override
	public int anyAccepts (SceneNode source, int direction) {
		// Direction 0 runs a step of 1 while flag 4194304 is clear and 0 otherwise; every
		// direction returns 1.
		if (direction == 0) {
			runTransition(hasFlag(4194304) == false ? 1 : 0);
		}
		return 1;
	}

	@Override
	public void dispatch (GameEvent event) {
		// An event with any of the 0x1af0 type bits set skips all filtering and is consumed
		// straight away.
		if ((event.type & 0x1af0) == 0) {
			DefaultFont fontLib = getFormat();
			// With no source, or with only one entry, there is nothing to step through, so the
			// event is left unconsumed.
			if (fontLib == null || fontLib.getCount() <= 1) {
				return;
			}
			if (event.type != 1 || peekController().isEnabled() == false) {
				return;
			}
			switch (((GameEventData) event).code) {
			// The event is consumed even when flag 4194304 blocks the step.
			case 65538:
				if (hasFlag(4194304) == false) {
					runTransition(-1);
				}
				break;
			case 65539:
				if (hasFlag(4194304) == false) {
					runTransition(1);
				}
				break;
			default:
				return;
			}
		}
		event.consume(this);
	}

	@Override
	public boolean allAccept (int state) {
		return true;
	}

	@Override
	public void applyVisibleState (boolean shown) {
		super.applyVisibleState(shown);
		SceneNode winController = getFirstChild();
		// Expects a child in slot 0.
		winController.markDirty();
	}
}
