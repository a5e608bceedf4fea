/*
 * Runs one game screen as a stack of sprites held as this object's children, with a root sprite
 * built at construction and an optional overlay opened over it on activation. Sprites come in
 * through addPending and flushPending or insertSprite and leave through popSprite; each change
 * re-runs updateSpriteFlags and tells listeners which sprite is now on top. runAction copies an
 * action into pendingAction and asks a waiting active sprite to finish; onValue then hands it to
 * the engine until activate clears it. activate and onSuspend set depth 2 and 0, which
 * onSceneClosed checks.
 */
package app.game;

import ui.scene2.Animator;
import app.units.SoundChannel;
import app.units.SoundPlayer;
import app.util.Bounds;
import app.collection.EntityList;
import app.consent.AdvertManager;
import app.draw.DrawList;
import app.event.GameEvent;
import font.render.FontManager;
import app.geom.Transform;
import app.geom.Transforms;
import app.geometry.BoundingBox;
import app.graphics.DrawContext;
import app.graphics.NodeRenderer;
import app.graphics.SpriteLayer;
import app.input.GameEventData;
import app.layout.LayoutUtil;
import app.resource.BankListener;
import app.resource.ResourceBank;
import app.scene3.GameObject;
import app.scene3.SceneNode;
import app.scene3.SceneUtil;
import adapter.InputAdapter;
import gui.element.Texture;
import app.touch.TouchEvent;
import app.touch.Touchable;
import ui.scene.GroupView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.SceneController;
import ui.scene.AnimatedView;
import ui.scene.PagerView;

public class GameScene extends GameObject implements BankListener, NodeRenderer, Touchable, SceneDirector {

	private final GameContext context;
	/**
	 * Screen type and subtype pair, 0x208 and 0 until setScreenTypeAndSubtype changes them;
	 * resetScreenType restores that pair.
	 */
	private int screenType;
	private int screenSubtype;
	/**
	 * Bottom sprite of the scene, released in destroy; getActiveSprite returns it here, so every
	 * active-sprite check in this class reads this object.
	 */
	private final SceneBase rootSprite;
	/**
	 * Widget opened over the root in activate; null for scene ids 0x76c and 0x76d, so callers of
	 * getOverlaySprite must check for null.
	 */
	private final SceneBase overlaySprite;
	/**
	 * Own copy of the config passed in; getActionParams hands out further copies, which still
	 * share its SceneArgs object.
	 */
	private final SceneConfig sceneConfig;
	/**
	 * Sprites waiting to enter the stack; addPending moves a repeated sprite to the back, and
	 * flushPending removes entries from index 0.
	 */
	private final EntityList pendingItems;
	/**
	 * Objects told through onAttached which sprite is now on top; addListenerIfAbsent keeps each
	 * one only once.
	 */
	private EntityList listeners;
	private boolean paused;
	/**
	 * Number of onStatusChanged calls so far; it is 0 on the first call, so the first tick skips
	 * the resource bank.
	 */
	private int updateCount;
	/**
	 * Copy of the last action given to runAction; non-null means busy, and it stays set until
	 * activate clears it.
	 */
	private SceneAction pendingAction;

	/**
	 * Default root sprite id 0x206 with flags 0; this exact pair also triggers the divider and
	 * opener reset in the main constructor.
	 */
	public GameScene(SceneManager mgr, int sceneId, int sceneFlags, SceneConfig config) {
		this(mgr, sceneId, sceneFlags, config, 0x206, 0, SceneArgs
			.orEmpty(config.getLayoutData()));
	}

	public GameScene(SceneManager mgr, int sceneId, int sceneFlags, SceneConfig config, int rootSpriteId, int rootSpriteFlags, SceneArgs layoutData) {
		super(mgr, sceneId, sceneFlags);
		screenType = 0x208;
		screenSubtype = 0;
		pendingItems = new EntityList(4, 8);
		listeners = new EntityList(2, 4);
		// The copy keeps later setLayoutData calls on the caller's object out of this scene; the
		// SceneArgs itself is still shared.
		sceneConfig = (SceneConfig)config.copy();
		// Must come before createSprite, configureSprite and the overlay creation below, which
		// reach the context through getSceneController and getSceneContext.
		context = mgr.getAppState().getGameContext();
		setFlagBits(2, 0x10);
		setFlagBits(4, 1);
		Animator anim = (Animator)getControllerOrCreate(1);
		anim.setRenderFlags(0x7c1f);
		anim.reset();
		anim.setRoot(anim);
		setLayer(0, true);
		resetScreenType();
		// rootSprite is still null at this point, so createSprite builds the root through the
		// scene controller rather than as a child of an existing root.
		rootSprite = createSprite(rootSpriteId, rootSpriteFlags, layoutData);
		rootSprite.setFlagBits(3, 0x10);
		// Only the default root (id 0x206, flags 0) has its dividers and opener reset and gets
		// bits 0x100 in group 3, which makes updateSpriteFlags leave its flag 1 alone.
		if (rootSpriteId == 0x206 && rootSpriteFlags == 0) {
			rootSprite.resetDividers();
			rootSprite.resetOpener();
			rootSprite.setFlagBits(3, 0x100);
		}
		configureSprite(rootSprite);
		// Scenes 0x76c and 0x76d run without an overlay; onValue also lets these two ids dispatch
		// without waiting for the sprite.
		if (sceneId == 0x76c || sceneId == 0x76d) {
			overlaySprite = null;
		} else {
			SceneController sc = getSceneContext().getSceneController();
			overlaySprite = sc.createWidget(0x20a, 0, new SceneArgs());
		}
	}

	// ========================================================================
	// Sprite management
	// ========================================================================

	public SceneBase getActiveSprite() {
		return getRootSprite();
	}

	/**
	 * Top of the visible part of the stack: trailing sprites with flags 0x80000 in group 3 are
	 * skipped, and null comes back when there are no sprites or all of them are such trailing
	 * ones.
	 */
	public final SceneBase getTopSprite() {
		int vc = getVisibleCount();
		return vc == 0 ? null : getSpriteAt(vc - 1);
	}

	public final SceneBase getSpriteAt(int idx) {
		return (SceneBase)getChildAt(idx);
	}

	public final int indexOfSprite(SceneBase sprite) {
		return indexOfChild(sprite);
	}

	public final int getSpriteCount() {
		return getChildCount();
	}

	/**
	 * Removes every child from the end, hidden ones included; the count is read once because each
	 * popSprite shrinks it. The pending queue is emptied first so nothing queued comes back
	 * afterwards.
	 */
	private void resetSprites() {
		getRootSprite().applyDividers();
		pendingItems.clear();
		final int sc = getSpriteCount();
		for (int i = 0; i < sc; i++) {
			popSprite(true);
		}
	}

	private void resetAll() {
		rootSprite.getRootScene();
		resetSprites();
	}

	/**
	 * Counts sprites from the end while they have flags 0x80000 in group 3, stopping at the first
	 * one without. Example: with * marking the flag, [A, B*, C*] gives 2 and [A*, B, C*] gives 1.
	 */
	public final int getTrailingHiddenCount() {
		int cnt = 0;
		for (int i = getSpriteCount() - 1; i >= 0; i--) {
			SceneBase s = getSpriteAt(i);
			if (!s.hasFlags(3, 0x80000)) {
				break;
			}
			cnt++;
		}
		return cnt;
	}

	public final int getVisibleCount() {
		return getSpriteCount() - getTrailingHiddenCount();
	}

	/**
	 * Linear scan returning the sprite just below target; null when target is at index 0, is
	 * absent, or the stack is empty.
	 */
	public final SceneBase getPreviousSprite(SceneBase target) {
		int cs = getSpriteCount();
		if (cs > 0) {
			SceneBase previous = getSpriteAt(0);
			for (int i = 1; i < cs; i++) {
				SceneBase current = getSpriteAt(i);
				if (current == target) {
					return previous;
				}
				previous = current;
			}
		}
		return null;
	}

	public void setBoundsAndLayout(int x, int y, int width, int height) {
		reset();
		SceneUtil.markFlags(this, 2, 1);
		LayoutUtil.pushBounds(this, x, y, width, height);
	}

	/**
	 * Gate used by flushPending: with sprites present, a queued sprite may enter only when there
	 * is no visible top or the top is not showing; with none, only the root sprite may enter, so
	 * the root goes first.
	 */
	public boolean canPopSprite(SceneBase s) {
		SceneBase top = getTopSprite();
		return getSpriteCount() > 0 ? top == null || !top.isShowing() : s == rootSprite;
	}

	/**
	 * With isTopLevel true the last child goes even if hidden; with false the top visible sprite
	 * goes. Listeners hear about the new top even when nothing was removed, and the removed sprite
	 * or null is returned.
	 */
	public SceneBase popSprite(boolean isTopLevel) {
		SceneBase ts;
		if (isTopLevel) {
			int cs = getSpriteCount();
			ts = cs > 0 ? getSpriteAt(cs - 1) : null;
		} else {
			ts = getTopSprite();
		}
		if (ts != null) {
			// Flags are recomputed because which sprites are covered depends on what lies above
			// them.
			removeChildAtOrdered(indexOfChild(ts), true);
			updateSpriteFlags();
		}
		SceneBase top = getTopSprite();
		if (top != null) {
			for (int i = 0; i < listeners.size(); i++) {
				GameListener listener = (GameListener)listeners.get(i);
				listener.onAttached(top);
			}
		}
		return ts;
	}

	/**
	 * A hidden sprite, or any sprite entering an empty stack, is appended; others go just above
	 * the last non-hidden sprite so hidden ones stay on top. Example: [A, B*] plus C gives [A, C,
	 * B*].
	 */
	public void insertSprite(SceneBase sprite) {
		int cs = getSpriteCount();
		if (sprite.hasFlags(3, 0x80000) || cs == 0) {
			addChild(sprite);
		} else {
			// Insert below the trailing hidden sprites; nothing is inserted if all are hidden
			for (int idx = cs - 1; idx >= 0; idx--) {
				SceneBase child = getSpriteAt(idx);
				if (!child.hasFlags(3, 0x80000)) {
					// An empty slot is opened first and then filled, so the children after it move
					// up by one.
					getChildList().insert(null, idx + 1);
					replaceChildAt(idx + 1, sprite);
					break;
				}
			}
		}
		updateSpriteFlags();
		// Hidden sprites are not announced to listeners.
		if (sprite.hasAnyFlags(3, 0x80000)) {
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			GameListener listener = (GameListener)listeners.get(i);
			listener.onAttached(sprite);
		}
	}

	/**
	 * Moves queued sprites into the stack one by one until the queue is empty or canPopSprite
	 * refuses the next, and returns how many went in; a refused sprite blocks those behind it.
	 */
	public int flushPending() {
		int flushed = 0;
		while (pendingItems.size() > 0) {
			SceneBase sprite = (SceneBase) pendingItems.peek();
			if (!canPopSprite(sprite)) {
				break;
			}
			pendingItems.removeAt(0);
			insertSprite(sprite);
			flushed++;
		}
		return flushed;
	}

	public final SceneBase getRootSprite() {
		return rootSprite;
	}

	/**
	 * Opens newRoot over the current active sprite, first making that sprite its parent scene
	 * unless newRoot is that sprite or already its child; pushRootSprite passes the root itself,
	 * so only openWith runs then.
	 */
	public final void setRootSprite(SceneBase newRoot) {
		SceneBase currentTop = getActiveSprite();
		if (currentTop != null && newRoot != currentTop && !newRoot.isChildOf(currentTop)) {
			newRoot.setParentScene(currentTop);
		}
		newRoot.openWith(this, -3);
	}

	public final SceneBase getOverlaySprite() {
		return overlaySprite;
	}


	/**
	 * The request is stored in the active sprite's bundle; onSceneClosed reads it back through
	 * getCurrentRequest to choose where to go next.
	 */
	final void setAction(SceneRequest request) {
		getActiveSprite().setBundle(request);
	}

	final SceneRequest getCurrentRequest() {
		return getActiveSprite().getBundle();
	}

	/**
	 * The copy becomes pendingAction, which onValue later hands to the engine. Only a waiting
	 * active sprite is touched: it is paused when the action has flag 2 together with flag 0x80 or
	 * the sprite has flag 0x1 in group 3, and it is told to finish either way.
	 */
	public final void runAction(SceneAction action) {
		pendingAction = (SceneAction)action.copy();
		SceneBase topSprite = getActiveSprite();
		if (topSprite.isWaiting()) {
			if (action.hasFlag(2) && (action.hasFlag(0x80) || topSprite.hasAnyFlags(3, 0x1))) {
				topSprite.setPaused(true);
			}
			topSprite.scheduleFinish();
		}
	}

	/**
	 * The back request has id -1, subtype 4 and a config with id -1.
	 */
	public final void runCloseAction() {
		runAction(SceneRequest.createBackRequest());
	}

	protected SceneConfig getActionParams() {
		return (SceneConfig)sceneConfig.copy();
	}

	/**
	 * Refuses while another action is pending. The request reopens this scene's id with the
	 * scene's subtype as its flags, 1 as its subtype, and a fresh copy of the config.
	 */
	public boolean requestReopen() {
		if (hasPendingAction()) {
			return false;
		}
		runAction(new SceneRequest(getId(), getSubtype(), 1, getActionParams()));
		return true;
	}

	public final void runActionOnce(int sceneId) {
		runActionWithType(sceneId, 1);
	}

	/**
	 * Builds a request with id 1906, flags 0, type as its subtype and a new config for sceneId;
	 * runActionOnce uses type 1 and runPushAction type 2.
	 */
	public final void runActionWithType(int sceneId, int type) {
		runAction(new SceneRequest(type, new SceneConfig(sceneId)));
	}

	public final void runPushAction(int sceneId) {
		runActionWithType(sceneId, 2);
	}

	public void sendActionTo(SceneNode node) {
		node.getController().setKindData(1, getId(), getSubtype(), getActionParams());
	}

	/**
	 * The overlay is already typed PagerView, so the instanceof test only rules out null.
	 */
	protected AnimatedView getTrigger() {
		PagerView overlay = getActiveSprite().createOverlay();
		return overlay instanceof PagerView ? overlay.findActiveTrigger() : null;
	}

	/**
	 * Bit 2 tries the active trigger, setting its depth to 2; bit 1 runs the back request, but
	 * only when bit 2 did nothing. Example: flags 3 with no trigger closes and returns true; flags
	 * 2 with no trigger returns false.
	 */
	public boolean tryAction(int flags) {
		boolean handled = false;
		if ((flags & 2) != 0) {
			SceneNode trigger = getTrigger();
			if (trigger != null) {
				trigger.setDepth(2);
				handled = true;
			}
		}
		if (!handled && (flags & 1) != 0) {
			runCloseAction();
			handled = true;
		}
		return handled;
	}

	public final void noop() {
	}

	public void removeListener(GameListener listener) {
		listeners.remove(listener);
	}

	public void addListenerIfAbsent(GameListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	// ========================================================================
	// Screen type
	// ========================================================================

	public final int getScreenType() {
		return screenType;
	}

	protected final int getScreenSubtype() {
		return screenSubtype;
	}

	public void setScreenTypeAndSubtype(int type, int subtype) {
		screenType = type;
		screenSubtype = subtype;
	}

	public final void resetScreenType() {
		setScreenTypeAndSubtype(0x208, 0);
	}

	// ========================================================================
	// State queries
	// ========================================================================

	public final boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean val) {
		paused = val;
	}

	/**
	 * Passed to the resource bank tick in onStatusChanged.
	 */
	public final boolean isSpriteLocked() {
		return getActiveSprite().hasAnyFlags(3, 0x20000);
	}

	/**
	 * Also answers isBusy; true from runAction until activate.
	 */
	public final boolean hasPendingAction() {
		return pendingAction != null;
	}

	@Override
	public final boolean isBusy() {
		return hasPendingAction();
	}

	@Override
	public final void openScreen(int sceneId) {
		runActionOnce(sceneId);
	}

	public final SceneBase getActiveNode() {
		return getActiveSprite();
	}

	/**
	 * The config the scene was opened with.
	 */
	public final SceneConfig getOptions() {
		return sceneConfig;
	}

	public final void clearPending() {
		pendingItems.clear();
	}

	/**
	 * Called when one of the scene's sprites has closed: the next queued sprite may come in.
	 */
	public void onSceneClosed() {
		if (!hasPendingAction()) {
			// A root sprite that finished by itself (a prompt's choice) leads on to the request it
			// was opened with, or back to the screen below.
			if (rootSprite.isIdle() && getDepth() == 2) {
				SceneRequest next = getCurrentRequest();
				runAction(next != null ? next : SceneRequest.createBackRequest());
				return;
			}
			flushPending();
		}
	}

	/**
	 * Opens the current screen again, e.g. to show changed settings or products.
	 */
	public final boolean openDialog() {
		return requestReopen();
	}

	/**
	 * Shows sprite on top of the scene's sprites.
	 */
	public final void show(SceneBase sprite) {
		setRootSprite(sprite);
	}

	public final void startAction(int sceneId) {
		runActionOnce(sceneId);
	}

	/**
	 * The region that takes touches: the scene's bounds.
	 */
	public final BoundingBox getTouchRegion() {
		return getShape();
	}

	public final int getPendingCount() {
		return pendingItems.size();
	}

	/**
	 * A sprite already queued is moved to the back instead of being queued twice.
	 */
	public final void addPending(SceneBase sprite) {
		if (pendingItems.contains(sprite)) {
			pendingItems.remove(sprite);
		}
		pendingItems.add(sprite);
	}

	public final GameApp getEngine() {
		return context.getApp();
	}

	public final GameContext getSceneContext() {
		return context;
	}

	// ========================================================================
	// Touchable interface
	// ========================================================================

	@Override
	public boolean canInteract(TouchEvent event, int x, int y) {
		return true;
	}

	@Override
	public void onTouch(TouchEvent event, int x, int y) {
	}

	// ========================================================================
	// Play / Resume / Suspend / Finish / Shutdown
	// ========================================================================

	public final void handleBack() {
		// When the active sprite has flag 0x800 in group 3, flag 4 in group 4 on the scene acts as
		// a one-shot skip: absent, the trigger is tried through tryAction(2); present, it is
		// cleared and the scene resumes. Other sprites just resume, and the timer restarts in
		// every case.
		boolean forward = false;
		SceneBase activeSprite = getActiveSprite();
		if (activeSprite.hasAnyFlags(3, 0x800)) {
			if (!hasAnyFlags(4, 4)) {
				forward = true;
			} else {
				clearFlags(4, 4);
			}
		}
		if (forward) {
			tryAction(2);
		} else {
			onResume();
		}
		activeSprite.startTimer();
	}

	/**
	 * Counterpart of onDeactivate: rendering comes back only for sprites with flag 0x1000 in group
	 * 3, and sound resumes when a channel exists; handleBack restarts the timer afterwards.
	 */
	protected void onResume() {
		if (getActiveSprite().hasFlags(3, 0x1000)) {
			context.getSurfaceView().setRenderEnabled(true);
		}
		SoundChannel sc = getSoundChannel();
		if (sc != null) {
			sc.resume();
		}
	}

	protected final SoundChannel getSoundChannel() {
		return context.getSoundChannel();
	}

	public final SceneController getSceneController() {
		return context.getSceneController();
	}

	/**
	 * Rendering stops only for sprites with flag 0x1000 in group 3; sound and the sprite's timer
	 * are paused, and handleBack or activate start the timer again.
	 */
	protected void onDeactivate() {
		SceneBase activeSprite = getActiveSprite();
		if (activeSprite.hasFlags(3, 0x1000)) {
			context.getSurfaceView().setRenderEnabled(false);
		}
		SoundChannel sc = getSoundChannel();
		if (sc != null) {
			sc.pause();
		}
		activeSprite.pauseTimer();
	}

	/**
	 * Handles only events of type 1, by code: 0x10005 is consumed while a dialog is visible, and
	 * 0x80000005 and 0x80000006 step both volume settings down or up by one and consume the event.
	 * The steps go through GameSettings.increment, which passes them through the 0 to 9 range for
	 * these keys.
	 */
	@Override
	public void dispatch(GameEvent event) {
		if (event.type == 1) {
			GameSettings settings;
			int code = ((GameEventData)event).code;
			if (code == 0x10005) {
				if (getSceneContext().isDialogVisible()) {
					event.consume(this);
				}
			} else if (code == 0x80000005) {
				settings = getEngine().getSettingsProvider().get();
				settings.increment("SOUND_VOLUME", -1);
				settings.increment("SOUND_VOLUME_BACKGROUND", -1);
				event.consume(this);
			} else if (code == 0x80000006) {
				settings = getEngine().getSettingsProvider().get();
				settings.increment("SOUND_VOLUME", 1);
				settings.increment("SOUND_VOLUME_BACKGROUND", 1);
				event.consume(this);
			}
		}
	}

	protected void configureSprite(SceneBase sprite) {
		if (sprite.getOpenCount() == 0) {
			boolean spriteBackground;
			// Scene config 0x209 always gets a background. Other scenes follow app flag 8. Sprites
			// opened before are left unchanged (a new overlay already reads as started, as it is
			// made idle).
			if (sceneConfig.getId() == 0x209) {
				spriteBackground = true;
			} else {
				spriteBackground = getSceneContext().getApp().hasFlag(8);
			}
			sprite.setBackground(spriteBackground ? 1 : 0);
		}
	}

	/**
	 * pendingAction is cleared first, which stops onValue from dispatching it again.
	 */
	public void activate() {
		pendingAction = null;
		SceneBase activeSprite = getActiveSprite();
		String debugName = activeSprite.getName();
		if (debugName == null) {
			debugName = getName();
		}
		// The opening is logged under the sprite's name, or the scene's when the sprite has none,
		// while engine flag 1 in group 1 is set, except for sprite id 0x208.
		if (getEngine().hasAnyFlags(1, 1) && activeSprite.getId() != 0x208) {
			context.logEvent("/AppScreen.open/" + debugName);
		}
		boolean pausedVar = activeSprite.isPaused();
		boolean closing = activeSprite.isClosing();
		// A sprite that is both paused and closing loses its whole stack and is then treated as
		// not paused.
		if (pausedVar && closing) {
			resetAll();
			pausedVar = false;
		}
		// The stack is rebuilt, root first and overlay over it, unless the sprite is paused with
		// flag 0x100000 and without 0x200000; a closing sprite is not registered as a listener and
		// does not notify the advert manager.
		if (!pausedVar || !activeSprite.hasFlag(0x100000) || activeSprite.hasFlag(0x200000)) {
			if (!closing) {
				addListenerIfAbsent(activeSprite);
			}
			pushRootSprite();
			SceneBase ss = overlaySprite;
			if (ss != null) {
				setRootSprite(ss);
			}
			if (!closing) {
				AdvertManager am = context.getAdvertManager();
				if (am != null && am.isReady()) {
					am.onSceneOpened(this);
				}
			}
		}
		if (pausedVar) {
			activeSprite.setPaused(false);
		}
		FontManager fontManager = context.getFontManager();
		SceneUtil.refresh(this);
		fontManager.updateFonts();
		activeSprite.startTimer();
		if (activeSprite.hasFlags(3, 0x1000)) {
			context.getSurfaceView().setRenderEnabled(true);
		}
		// Overlay input is switched to the overlay's id only when the context shows an overlay and
		// this scene has one.
		if (context.isOverlayVisible() && overlaySprite != null) {
			context.getInputHost().setOverlayEnabled(overlaySprite.getId());
		}
		updateMotionSensing(activeSprite, true);
		// Depth 2 marks the scene active for onSceneClosed; onSuspend sets it back to 0.
		setDepth(2);
	}

	/**
	 * Needs non-null sprite flags, MOTION_SENSING_ENABLED in the engine config and an input
	 * adapter; otherwise nothing changes.
	 */
	protected void updateMotionSensing(SceneBase sprite, boolean enabled) {
		final Bounds bounds = sprite.getFlags();
		if (bounds != null && getEngine().getConfig().isEnabled("MOTION_SENSING_ENABLED")) {
			InputAdapter adapter = context.getInputHost().getInputAdapter();
			if (adapter != null) {
				adapter.setMotionSensing(bounds, enabled);
			}
		}
	}

	protected void pushRootSprite() {
		setRootSprite(rootSprite);
	}

	/**
	 * A sprite that is not paused has its stack torn down and its listener entry removed; a paused
	 * one keeps its stack, which activate then does not rebuild unless the sprite's flags call for
	 * it. Either way rendering stops for flag 0x1000 sprites, the sprite suspends, motion sensing
	 * goes off and depth drops to 0.
	 */
	public void onSuspend() {
		getRootSprite().applyDividers();
		SceneBase activeSprite = getActiveSprite();
		if (!activeSprite.isPaused()) {
			final AdvertManager am = context.getAdvertManager();
			if (am != null && am.isReady()) {
				am.onSceneSuspended(this);
			}
			resetAll();
			removeListener(activeSprite);
		}
		if (activeSprite.hasFlags(3, 0x1000)) {
			context.getSurfaceView().setRenderEnabled(false);
		}
		activeSprite.suspend();
		updateMotionSensing(activeSprite, false);
		setDepth(0);
	}

	public final void deactivate() {
		onDeactivate();
	}

	/**
	 * Builds one draw list per call. Roots of the app's other scenes are added first, in the app's
	 * order, but only up to the first scene whose active sprite is not paused; this scene's root
	 * is added after them.
	 */
	public void drawSprites(ResourceBank bank) {
		SceneBase baseSprite = rootSprite;
		baseSprite.dispatchTouch(bank);
		DrawList list = new DrawList(32, 64);
		final GameApp app = getEngine();
		final int ss = app.getSceneCount();
		for (int i = 0; i < ss; i++) {
			GameScene scene = app.getSceneAt(i);
			if (scene != this) {
				if (!scene.getActiveSprite().isPaused()) {
					break;
				}
				scene.getRootSprite().renderTo(list);
			}
		}
		baseSprite.renderTo(list);
		// The advert manager sees the list before sound playback and drawing of the root's
		// children.
		final AdvertManager am = context.getAdvertManager();
		if (am != null) {
			if (am.isReady()) {
				am.onSceneDrawn(this);
				am.prepareSnapshot(this, list);
			}
		}
		if (hasAnyFlags(4, 1)) {
			getSceneController().handleEvent(bank, list);
		}
		// Layer flushing, sound playback and drawing the root's children run only when a sound
		// channel exists and its config enables supportAudio.
		SoundChannel sc = getSoundChannel();
		if (sc != null && sc.getConfig().isEnabled("supportAudio")) {
			getActiveSprite().flushLayers();
			final SoundPlayer soundPlayer = getEngine().getSoundPlayer();
			if (soundPlayer != null) {
				soundPlayer.play(list);
			}
			baseSprite.drawChildren(list);
		}
	}

	protected void handleInput(ResourceBank resourceBank) {
		getActiveSprite().onEvent(resourceBank);
	}

	@Override
	protected int getNodeKind() {
		return 5;
	}

	/**
	 * Builds through the scene controller while there is no root yet, as during construction, and
	 * as a child of the root afterwards; every sprite made here gets this scene as a clip target.
	 */
	protected SceneBase createSprite(int spriteId, int subtype, SceneArgs data) {
		GroupView container = rootSprite;
		SceneBase created;
		if (container == null) {
			created = getSceneController().createWidget(spriteId, subtype, data);
		} else {
			created = container.createChild(spriteId, subtype, data);
		}
		created.addClipTarget(this);
		return created;
	}

	/**
	 * Returns null when the renderer gives no layer; the layer is destroyed once its picture has
	 * been copied into the texture.
	 */
	public Texture captureImage(int width, int height) {
		SpriteLayer overlayItem = getSceneContext().getRenderer().captureLayer(width, height, 0);
		if (overlayItem != null) {
			Texture image = toTexture(overlayItem);
			overlayItem.destroy();
			return image;
		}
		return null;
	}

	/**
	 * Paints the scene, as the frame shows it, onto a new image of the layer's size.
	 */
	private Texture toTexture(SpriteLayer layer) {
		Texture image = getSceneContext().getRenderer().getImageLoader().createEmptyImage(layer.getWidth(), layer.getHeight());
		DrawContext painter = image.getDrawContext();
		// Without a draw context the new image is returned blank.
		if (painter != null) {
			renderTo(painter, Transforms.IDENTITY, 0xFF);
			painter.destroy();
		}
		return image;
	}

	/**
	 * Extents are truncated to int, so a box under one unit wide or tall gives null; a width of
	 * 0.9 becomes 0.
	 */
	public Texture captureSnapshot() {
		BoundingBox bbox = getShape();
		int width = (int)bbox.extentX();
		int height = (int)bbox.extentY();
		if (width > 0 && height > 0) {
			return captureImage(width, height);
		}
		return null;
	}

	@Override
	protected void applyBounds(BoundingBox bbox) {
		SceneBase root = getRootSprite();
		// root is null only before the constructor has assigned rootSprite.
		if (root != null) {
			root.setContentBounds(bbox);
		}
	}

	/**
	 * The bank tick gets the running count and the lock state; queued sprites are flushed only
	 * when no action is pending and the active sprite is not modal.
	 */
	@Override
	protected void onStatusChanged(int deltaTime) {
		super.onStatusChanged(deltaTime);
		if (updateCount > 0) {
			getSceneContext().getResourceBank().tick(deltaTime, isSpriteLocked(), updateCount);
		}
		if (!hasPendingAction() && !getActiveSprite().isModal()) {
			flushPending();
		}
		updateCount++;
	}

	/**
	 * The root always follows the bank change; the scene controller follows only with flag 1 in
	 * group 4, and the sound channel reloads when present.
	 */
	@Override
	public void onBankChanged(ResourceBank bank) {
		rootSprite.onBankChanged(bank);
		if (hasAnyFlags(4, 1)) {
			getSceneController().onBankChanged(bank);
		}
		SoundChannel sc = getSoundChannel();
		if (sc != null) {
			sc.reload();
		}
	}

	@Override
	public void onValue(int val) {
		super.onValue(val);
		// Scenes 0x76c and 0x76d dispatch without waiting for the sprite to close. The action is
		// not cleared here, so it is dispatched on each call until activate clears it.
		if (pendingAction != null && (getId() == 0x76c || getId() == 0x76d || getActiveSprite().isStarted())) {
			SceneAction action = pendingAction;
			getEngine().dispatchAction(action);
		}
	}

	/**
	 * Walks from top to bottom with two carry values that start true. Each sprite gets flag 1 set
	 * to the first unless it has 0x100 in group 3, and its controller enabled by the second unless
	 * it has 0x200; a sprite without 0x40 turns the first false for all below it, one without 0x80
	 * the second. Example: [A, B, C] with only C having 0x40 gives C and B true, A false.
	 */
	protected void updateSpriteFlags() {
		int cs = getSpriteCount();
		boolean z = true;
		boolean z2 = true;
		for (int i = cs - 1; i >= 0; i--) {
			SceneBase s = getSpriteAt(i);
			if (!s.hasAnyFlags(3, 0x100)) {
				s.setFlag(1, z);
			}
			if (!s.hasAnyFlags(3, 0x200)) {
				ui.scene2.SceneNode controller = s.peekController();
				if (controller != null) {
					controller.setEnabled(z2);
				}
			}
			if (!s.hasFlags(3, 0x40)) {
				z = false;
			}
			if (!s.hasFlags(3, 0x80)) {
				z2 = false;
			}
		}
	}

	/**
	 * Paints children from index 0 upward, so later sprites cover earlier ones.
	 */
	@Override
	public void renderTo(DrawContext ctx, Transform transform, int flags) {
		int sc = getSpriteCount();
		for (int i = 0; i < sc; i++) {
			getSpriteAt(i).render(ctx, transform, flags);
		}
	}

	/**
	 * Sprites are removed before the root is released and super.destroy runs.
	 */
	@Override
	public void destroy() {
		resetSprites();
		rootSprite.getRootScene();
		rootSprite.release();
		super.destroy();
	}

}
