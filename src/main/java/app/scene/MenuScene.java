/*
 * Base for menu scenes. Items go through addItem into a container fixed either by setContainer or
 * by the first addHeader. Events reach handleEvent after the base has dispatched them, and
 * onValidate runs before the base's finish.
 */
package app.scene;

import app.event.GameEvent;
import app.scene3.Container;
import app.scene3.SceneNode;
import ui.scene.DecoratedView;
import ui.scene.SceneArgs;

/**
 * A scene that lists menu items. Items go into the menu's container, which a subclass sets while
 * it builds its content; the settings of a menu are checked once more when it closes.
 */
public class MenuScene extends OverlayScene {

	private Container container;

	public MenuScene(HomeScene parent, int kind, int subKind, SceneArgs args) {
		super(parent, kind, subKind, args);
	}

	/**
	 * Items added from now on go into container.
	 */
	protected void setContainer(Container container) {
		this.container = container;
	}

	protected final Container getContainer() {
		return container;
	}

	/**
	 * Makes layout the menu's item list when no container is set yet, so the items built after it
	 * are listed in it.
	 */
	protected void addHeader(DecoratedView layout) {
		// Only the first header becomes the container; later headers leave it unchanged.
		if (container == null) {
			setContainer(layout);
		}
	}

	/**
	 * Appends item to the container; without a container the item is not listed.
	 */
	protected void addItem(SceneNode item) {
		// Items added before a container exists are dropped, not queued.
		if (container != null) {
			container.appendChild(item);
		}
	}

	/**
	 * The help shown with this menu: the value the menu was opened with, null when it was opened
	 * without one.
	 */
	protected Object getHelpState() {
		return getArgs().value;
	}

	/**
	 * Checks the settings made in this menu; runs when the menu finishes.
	 */
	protected void onValidate() {
	}

	/**
	 * Receives the input events sent to this menu.
	 */
	public void handleEvent(GameEvent event) {
	}

	@Override
	public void dispatch(GameEvent event) {
		super.dispatch(event);
		handleEvent(event);
	}

	@Override
	protected void finish() {
		// onValidate runs before the base's finish.
		onValidate();
		super.finish();
	}
}
