/*
 * Base for screens run by a SceneController; it holds layer draw records, sound-slot ids, timer
 * and play counters, and links to a parent scene, a divider child scene and a transition. openWith
 * is the entry path: it fills unset defaults from the app config through measureChildren, opens a
 * divider child first, creates the transition, attaches to the target node, sets depth 3 and lays
 * out. The is* queries read depth as isIdle 0, isSuspended 2, isClosed 3 and isShowing 4. finish
 * and tryFinish detach, drop to depth 0 and cascade into the child scene. A holder built by
 * prepareSnapshot reaches the listener bound by bindOwner on a later status change.
 */
package ui.scene;

import app.consent.AdvertManager;
import app.game.GameApp;
import app.game.GameContext;
import app.game.GameListener;
import app.game.GameScene;
import app.log.Diagnostics;
import app.game.SceneConfig;
import app.game.SceneInfo;
import app.game.SceneRequest;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.graphics.DrawContext;
import app.resource.BankListener;
import app.resource.ResourceBank;
import app.scene3.SceneNode;
import app.scene5.ItemHolder;
import app.scene5.ItemVisitor;
import app.scene5.Layer;
import app.scene5.Matchable;
import app.ui.node.Node;
import app.units.SoundChannel;
import app.units.SoundPlayer;
import app.units.UnitBase;
import app.units.UnitHost;
import app.touch.TouchEvent;
import app.touch.Touchable;
import app.config.AppConfig;
import font.render.Color;
import text.DefaultFont;
import gui.element.ElementHost;
import gui.element.Texture;
import app.draw.DrawList;
import input.InputManager;
import app.util.Bounds;
import app.collection.EntityList;
import app.res.StringTable;

public abstract class SceneBase extends GroupView implements Touchable, BankListener, ElementHost, GameListener, ItemVisitor {
	/**
	 * Seed for each scene's four sound-slot ids: applyLayer reads -2 as fill with a default unit
	 * and -1 as leave alone, so by default only slot 0 is filled.
	 */
	private static final int[] defaultLayerIds = new int[]{-2, -1, -1, -1};

	/**
	 * Shared by all scenes; nextSceneId returns the current value and then increments it, so the
	 * first id handed out is 2.
	 */
	private static int sceneCounter = 2;

	/**
	 * Scenes created through createChildAt, in creation order; getChildScene and getChildCount4
	 * read from it.
	 */
	private final EntityList children3 = new EntityList(1, 8);

	private final SceneArgs args;

	/**
	 * -2 means unset, so hasOpener is false, and 0 makes isOpening true. applyOpener fills it from
	 * config, and createTransition passes it on.
	 */
	private int openerId = -2;

	private int targetLayer = -1;

	private int zOrder;

	private boolean fullCoverage;

	private boolean locked = false;

	private Bounds orderFlags;

	/**
	 * Two draw lists. Index 0 gets route ids by appending through mergeLayer, and index 1 gets
	 * overlay ids by replacement through setLayerRecord. renderSelf copies both out.
	 */
	private DrawList[] layerRecords = new DrawList[2];

	/**
	 * Per-slot sound ids read by applyAllLayers; the constructor copies defaultLayerIds into this
	 * array.
	 */
	private int[] layerIndices = new int[4];

	private BoundingBox enterBounds;

	private BoundingBox hoverBounds;

	/**
	 * Created in openWith; onValue forwards every value to it.
	 */
	private StateListener transition;

	/**
	 * Divider scene made by openWith when dividerId is not -1; finish and teardown pass focus to
	 * it, and finish cascades into it.
	 */
	private SceneBase childScene;

	/** The scene that created this one through createChildAt, or null. */
	private SceneBase parentScene;

	private SoundPlayer frameCache;

	/**
	 * -2 marks the overlay ids as unset (hasSceneIds false), and a sceneId of -1 means no overlay,
	 * both for setOverlay and findSceneNode.
	 */
	private int sceneId = -2;

	private int sceneSubId = -2;

	/**
	 * -2 marks the route as unset, so applyRoute fills it with 512 and a sub id of 1 or 2.
	 */
	private int routeId = -2;

	private int routeSubId = -2;

	/**
	 * -2 is unset and lets applyDividers read the config; -1 means openWith creates no divider
	 * scene.
	 */
	private int dividerId = -2;

	private int dividerSubId = -2;

	/**
	 * -1 makes createDefaultChild return null.
	 */
	private int defaultId = -1;

	private int defaultSubId = -2;

	/**
	 * 0 until the first positive status or startTimer; getElapsedTime reports 0 while it stays 0.
	 */
	private long startTime;

	/**
	 * Milliseconds added by pauseTimer and suspend.
	 */
	private long elapsedTotal;

	/**
	 * Sum of status deltas seen while at depth 2; onTouch with x 2 resets it to 0.
	 */
	private int playCount;

	private int openCount;

	private boolean started;

	private boolean paused;

	private boolean closing;

	private Bounds flagSet;

	/**
	 * Built by prepareSnapshot and handed once to clientListener by onStatusChanged, after which
	 * both fields are cleared.
	 */
	private ItemHolder pendingNotify;

	/**
	 * bindOwner sets it only while it is null; clearing it after a delivery allows a new binding.
	 */
	private ItemVisitor clientListener;

	private SceneRequest bundleData;

	private int initialZ = 20;

	/**
	 * True only while runOnStart runs onStart; spawnScene reads it.
	 */
	private boolean resolving;

	/**
	 * The node and kind given to openWith, so that finish can detach with the same kind.
	 */
	private SceneNode pendingTarget;

	private int pendingFlags;

	/**
	 * a must not be null, because its bundle is read at once; SceneArgs.orEmpty supplies an empty
	 * one.
	 */
	public SceneBase(SceneController ctrl, int v1, int v2, SceneArgs a) {
		super(ctrl, v1, v2);
		this.args = a;
		setPaintState(3, 3260416);
		fullCoverage = ctrl.getPool().getBoolean("sceneBackgroundFullCoverageDefault");
		SceneRequest c = a.getBundle();
		if (c != null) {
			setBundle(c);
		}

		// Each scene gets its own array, so setLayer never alters the shared defaults.
		System.arraycopy(defaultLayerIds, 0, layerIndices, 0, layerIndices.length);
		setZOrder(initialZ);
		GameContext context = ctrl.getContext();
		SoundPlayer player = context.getApp().getSoundPlayer();
		// A scene owns a player only when the app has one. It starts at the app player's gain, and
		// drawChildren applies it.
		if (player != null) {
			frameCache = new SoundPlayer(context.getSoundChannel(), player.getGain());
			frameCache.start();
		}

	}

	/**
	 * Reacts to a touched node's controller: bit 32 calls onRecordOpened, bit 64 calls onLoaded,
	 * and the low three flag bits of set 3 become an action request run on the active scene panel.
	 * The method returns true if canAttachChild or any of these applied, and false when there is
	 * no controller.
	 */
	private boolean applySceneFlags(SceneNode state) {
		ui.scene2.SceneNode node = state.peekController();
		if (node != null) {
			boolean dirty = this.canAttachChild(state);
			if (node.hasFlag(3, 32)) {
				this.onRecordOpened();
				dirty = true;
			}

			if (node.hasFlag(3, 64)) {
				this.onLoaded();
				dirty = true;
			}

			// Example: flag bits 13 give 13 & 7 = 5, a request with action 5; bits 8 give 0 and no
			// request.
			int an = node.getFlagBits(3) & 7;
			if (an != 0) {
				SceneConfig l = (SceneConfig) node.getPayload();
				// A missing payload becomes an empty SceneConfig, so the request always carries a
				// config.
				if (l == null) {
					l = new SceneConfig();
				}

				SceneRequest c = new SceneRequest(node.getKind(), an, l);
				this.getScenePanel().runAction(c);
				dirty = true;
			}

			return dirty;
		} else {
			return false;
		}
	}

	// -5 adds the scene as a child node, -3 goes through the panel's sprite stack, any other kind fills that slot.
	private static boolean attachToParent(SceneBase child, SceneNode parent, int kind, boolean attach) {
		switch (kind) {
			case -5:
				if (attach) {
					parent.appendChild(child);
				} else {
					parent.removeChild(child);
				}
				break;
			case -3:
				GameScene panel = (GameScene) parent;
				if (attach) {
					if (!panel.canPopSprite(child)) {
						panel.addPending(child);
						// When the panel cannot take the sprite now, it is queued and false is
						// returned; every other path returns true.
						return false;
					}

					panel.insertSprite(child);
				} else {
					// popSprite receives only a boolean, taken from the child's flag 524288 in set
					// 3, or false for a null child.
					panel.popSprite(child != null && child.hasFlag(3, 524288));
				}
				break;
			default:
				// Detaching writes null into the slot numbered by kind.
				parent.insertChild(kind, attach ? child : null);
		}

		return true;
	}

	public static void sendMessage(ui.scene2.SceneNode node, int id, int widgetKind, int mode) {
		sendMessageWith(node, id, widgetKind, mode, new SceneArgs());
	}

	/**
	 * Stores on the node, under id, a SceneConfig that carries widgetKind, mode and the args.
	 */
	public static void sendMessageWith(ui.scene2.SceneNode node, int id, int widgetKind, int mode, SceneArgs args) {
		node.setKindData(id, 1906, 0, new SceneConfig(widgetKind, mode, args));
	}

	public static int nextSceneId() {
		return sceneCounter++;
	}

	// -1 leaves the slot alone, 0 clears it, -2 fills it with a default unit if empty.
	private void applyLayer(SoundChannel handler, int index, int id) {
		if (id != -1) {
			if (id == 0) {
				handler.setSlot(index, null);
			} else {
				Node dataNode = handler.getNode(index);
				// A new unit is built only when the slot is empty or holds a unit whose hash
				// differs from a specific id. For -2 an occupied slot is kept, whatever its hash.
				// Example: id 7 over a unit with hash 5 replaces it, and -2 over any unit keeps
				// it.
				if (dataNode == null || dataNode.getHash() != id && id != -2) {
					// Filling for -2 uses hash 1.
					int h = id == -2 ? 1 : id;
					UnitBase player = this.createUnit(index);
					player.setHash(h);
					if (index == 1 || index == 3) {
						player.setMode(1);
					}

					handler.setSlot(index, player);
				}
			}
		}
	}

	public final int getLayerIndex(int index) {
		return this.layerIndices[index];
	}

	public void onEvent(ResourceBank bank) {
	}

	@Override
	protected final void finishAllChildren() {
		super.finishAllChildren();
		// Registration with the controller happens after the base class has finished every child.
		this.registerScene();
	}

	public final boolean hasFullCoverage() {
		return this.fullCoverage;
	}

	protected boolean canAttachChild(SceneNode scene) {
		return false;
	}

	@Override
	public void finishLayout() {
		// A modal scene (isModal) skips the base layout and only sets flag 2097152.
		if (this.hasFlag(3, 262144)) {
			this.addFlags(2097152);
		} else {
			super.finishLayout();
		}

	}

	public final int getSceneId() {
		return this.sceneId;
	}

	public final BoundingBox getEnterBounds() {
		return this.enterBounds;
	}

	public boolean bindOwner(ItemVisitor resolver) {
		// Only the first listener is kept until a delivery clears it. The method returns what the
		// session's tryRegister reports, or false if a listener is already bound.
		if (this.clientListener == null) {
			this.clientListener = resolver;
			return this.getSession().tryRegister(this);
		} else {
			return false;
		}
	}

	public final int getTargetLayer() {
		return this.targetLayer;
	}

	public void setZOrder(int order) {
		this.zOrder = order;
	}

	public final boolean isLocked() {
		return this.locked;
	}

	public void setLayer(int index, int id) {
		this.layerIndices[index] = id;
	}

	@Override
	public void onBankChanged(ResourceBank bank) {
		super.onBankChanged(bank);
	}

	@Override
	protected final void teardown() {
		this.propagateFocus(true, this.childScene);
		super.teardown();
	}

	public abstract SceneNode createContent();

	public final void setBackground(int id) {
		// Coverage is read again from the pool on every call, overriding whatever an earlier
		// setOverlay stored.
		boolean fullCoverage = this.getGame().getPool().getBoolean("sceneBackgroundFullCoverageDefault");
		this.setCoverage(id, fullCoverage);
	}

	protected final SceneNode getSubScene(int index) {
		// createContent builds fresh content on every call; the result is null when there is no
		// content.
		SceneNode panel = this.createContent();
		return panel != null ? panel.getChildAt(index) : null;
	}

	public void setOverlay(int id, int subId, boolean coverage) {
		this.sceneId = id;
		this.sceneSubId = subId;
		this.fullCoverage = coverage;
		// With -1 the ids and coverage change, but layer record 1 keeps what it held.
		if (id != -1) {
			this.setLayerRecord(1, new DrawList(new int[]{this.sceneId, this.sceneSubId}));
		}

	}

	public final BoundingBox getHoverBounds() {
		return this.hoverBounds;
	}

	public final void setCoverage(int id, boolean coverage) {
		// A real id becomes overlay scene 503 with the id as sub id, and -1 clears it. Example:
		// setBackground(7) gives sceneId 503 and sceneSubId 7.
		this.setOverlay(id != -1 ? 503 : -1, id, coverage);
	}

	@Override
	protected void measureChildren() {
		// Each of dividers, background and route is filled only when still unset, and the opener
		// follows applyOpener's rule. All of this happens before the base measure.
		this.applyDividers();
		this.applyBackground();
		this.applyRoute();
		this.applyOpener();
		super.measureChildren();
	}

	public abstract PagerView createOverlay();

	public void resetBackground() {
		this.setBackground(-1);
	}

	public final SoundPlayer getCachedFrame() {
		return this.frameCache;
	}

	public void setBounds(BoundingBox box, int mode) {
		// Stores a copy of the box. Flag 4 in set 2 is on only when a non-null box was given.
		this.enterBounds = BoundingBox.copyOf(box);
		this.targetLayer = mode;
		this.setFlag(2, 4, box != null);
	}

	public final int getLayerCount() {
		return this.layerIndices.length;
	}

	public void setActive(boolean active) {
		this.locked = active;
	}

	protected final int getChildCount4() {
		return this.children3.size();
	}

	public void setHeight(float height) {
		// The box is one unit wide and centred on the origin. Example: height 2 spans x -0.5 to
		// 0.5, y -1 to 1 and z 0 to 1, with mode 1.
		this.setBounds(new BoundingBox(-0.5F, -height / 2.0F, 0, 0.5F, height / 2.0F, 1), 1);
	}

	@Override
	public void prepareSnapshot(Texture snapshot) {
		// Nothing is prepared without a bound listener. An invalid snapshot is replaced by its
		// duplicate, and the original is destroyed before the holder takes the duplicate.
		if (this.clientListener != null) {
			GameContext ctx = this.getContext();
			ItemHolder h = new ItemHolder(ctx.getSceneManager());
			h.title = ctx.getAppStrings().getString("APP_NAME");
			if (!snapshot.isValid()) {
				Texture tmp = snapshot.duplicate();
				snapshot.destroy();
				snapshot = tmp;
			}

			h.image = snapshot;
			SceneInfo ci = this.getContext().getSceneInfo();
			if (ci != null) {
				h.subtitle = ci.getSubtitle();
			}

			this.pendingNotify = h;
		}
	}

	public final int countTargets() {
		Layer sel = this.createPolicy();
		// Zero when createPolicy returns null; otherwise the manager's count of matches for the
		// policy.
		return sel == null ? 0 : this.getContext().getSceneManager().countMatching(sel, null);
	}

	public void setHoverBounds(BoundingBox box) {
		this.hoverBounds = BoundingBox.copyOf(box);
	}

	@Override
	protected final void renderSelf(DrawList ctx) {
		ctx.copyInto(this.layerRecords);
	}

	public final int getOpenCount() {
		return this.openCount;
	}

	public void setDividers(int id, int subId) {
		this.dividerId = id;
		this.dividerSubId = subId;
	}

	@Override
	protected void onLayerChanged(int oldLayer, int newLayer) {
		super.onLayerChanged(oldLayer, newLayer);
		ui.scene2.SceneNode ctrl = this.peekController();
		if (newLayer == 2) {
			if (ctrl != null && !this.hasFlag(3, 512)) {
				ctrl.setEnabled(true);
			}
		} else if (newLayer == 0) {
			if (ctrl != null && !this.hasFlag(3, 512)) {
				ctrl.releaseRoot();
			}

			this.setStarted(true);
		} else if (newLayer == 4 && ctrl != null && !this.hasFlag(3, 512)) {
			ctrl.releaseRoot();
			ctrl.setEnabled(false);
		}

	}

	protected final SceneBase getChildScene(int index) {
		return (SceneBase) this.children3.get(index);
	}

	public void resetDividers() {
		this.setDividers(-1, -1);
	}

	@Override
	public boolean visit(ItemHolder holder) {
		// The holder is bound only when a matcher exists and is connected; the method returns true
		// either way.
		Matchable matcher = this.getContext().getSceneManager().isLeaderboardPostingEnabled();
		if (matcher != null && matcher.isConnected()) {
			matcher.bind(holder);
		}

		return true;
	}

	protected final SceneArgs getArgs() {
		return this.args;
	}

	public abstract void setContentBounds(BoundingBox inset);

	@Override
	public void drawChildren(DrawList ctx) {
		// The scene's own player is applied to the draw list before the children are drawn.
		SoundPlayer player = this.getCachedFrame();
		if (player != null) {
			player.applyTo(ctx);
		}

		super.drawChildren(ctx);
	}

	protected final GameScene getScenePanel() {
		return this.getSession().getActiveScene();
	}

	protected final void refreshPanel() {
		// With recent input holding modifier 32, or with input blocked, and flag 16384 of set 3
		// on, binding is tried through the root's children or a sibling panel. When neither path
		// binds, the root rejoins its parent and is notified.
		ui.scene2.SceneNode root = this.peekController();
		if (root != null) {
			GameContext ctx = this.getContext();
			InputManager input = ctx.getInputManager();
			boolean altDown = input.isRecentlyActive() && input.hasModifier(32);
			boolean mouse = altDown || ctx.isInputBlocked();
			boolean bound = false;
			if (mouse && this.hasFlag(3, 16384)) {
				if (root.hasChildren()) {
					root.notifyRootChanged();
					bound = true;
				} else {
					ui.scene2.SceneNode panel = this.getGamePanel(root);
					if (panel != null && panel.ensureAttached()) {
						bound = true;
					}
				}
			}

			if (!bound) {
				root.joinParent();
				root.notifyRootChanged();
			}

		}
	}

	public final boolean isStarted() {
		return this.started;
	}

	public void applyTexture(PagerView pager, DefaultFont manager) {
		// The binding is set only when flag 8 in set 3 is on.
		if (this.hasFlag(3, 8)) {
			pager.setBinding(manager);
		}

	}

	@Override
	public void onAttached(SceneBase child) {
	}

	@Override
	public SceneBase createChildAt(int type, int mode, SceneArgs args, boolean bool1) {
		// Each child made here gets this scene as its parent and joins children3.
		SceneBase scene = super.createChildAt(type, mode, args, bool1);
		if (scene != null) {
			scene.setParentScene(this);
			this.children3.add(scene);
		}

		return scene;
	}

	public final void setParentScene(SceneBase parent) {
		this.parentScene = parent;
	}

	/**
	 * True when scene is this scene's parent scene or one of that scene's parents.
	 */
	public final boolean isChildOf(SceneBase scene) {
		// The walk starts at the parent and ends at the first null link.
		for (SceneBase p = this.parentScene; p != null; p = p.parentScene) {
			if (p == scene) {
				return true;
			}
		}
		return false;
	}

	public final SceneRequest getBundle() {
		return this.bundleData;
	}

	@Override
	public void dispatchTouch(ResourceBank bank) {
		super.dispatchTouch(bank);
	}

	public final boolean isClosing() {
		return this.closing;
	}

	public void setPartnerIds(int id, int subId) {
		this.routeId = id;
		this.routeSubId = subId;
		// Unlike setOverlay, this appends to layer record 0 instead of replacing it, so repeated
		// calls add more entries.
		if (id != -1) {
			this.mergeLayer(0, new DrawList(new int[]{this.routeId, this.routeSubId}));
		}

	}

	public void addOrder(int flag) {
		// The set is created lazily. Unlike addPendingFlag, the flag is added without checking
		// whether it is already present.
		if (this.orderFlags == null) {
			this.orderFlags = new Bounds(2, 4);
		}

		this.orderFlags.add(flag);
	}

	public final boolean isPaused() {
		return this.paused;
	}

	public void setOpenerId(int id) {
		this.openerId = id;
	}

	protected void addPendingFlag(int flag) {
		if (this.flagSet == null) {
			this.flagSet = new Bounds(2, 4);
		}

		if (!this.flagSet.contains(flag)) {
			this.flagSet.add(flag);
		}

	}

	public void onRecordOpened() {
	}

	public final void resetOpener() {
		this.setOpenerId(0);
	}

	protected void addHint(PagerView panel, String id) {
		// The config bits for id decide the triggers. Bit 16 adds scene 66 when the manager
		// reports overlays, and bit 32 adds scene 65 when countTargets is positive. Both can
		// apply.
		int flags = this.getSession().getConfig().getInt(id);
		if ((flags & 16) != 0) {
			int count = this.getContext().getSceneManager().collectOverlays(null, 0);
			if (count > 0) {
				panel.addTrigger(this.createScene(66));
			}
		}

		if ((flags & 32) != 0 && this.countTargets() > 0) {
			panel.addTrigger(this.createScene(65));
		}

	}

	public final Bounds getFlags() {
		return this.flagSet;
	}

	protected void setStarted(boolean bool) {
		this.started = bool;
	}

	public final void mergeLayer(int index, DrawList ctx) {
		// A null list is ignored. The first list is copied in through setLayerRecord, and later
		// lists are appended to it.
		if (ctx != null) {
			DrawList e = this.layerRecords[index];
			if (e == null) {
				this.setLayerRecord(index, ctx);
			} else {
				e.append(ctx);
			}

		}
	}

	protected final StringTable getStrings() {
		return this.getGame().getStrings();
	}

	public void setBundle(SceneRequest c) {
		// A null bundle clears the data; otherwise the bundle's copy() result is stored.
		this.bundleData = c == null ? null : (SceneRequest) c.copy();
	}

	public final void scheduleFinish() {
		// A scene that is not paused passes focus to its child and moves to depth 4; a paused one
		// is only marked started.
		if (!this.isPaused()) {
			this.propagateFocus(this.isOpening(), this.childScene);
			this.setDepth(4);
		} else {
			this.setStarted(true);
		}

	}

	public final int getPlayCount() {
		return this.playCount;
	}

	public void markClosing() {
		this.closing = true;
	}

	public void releaseFlags() {
		SoundChannel handler = this.getContext().getSoundChannel();
		// Nothing is released without a sound channel or without any ordered slots.
		if (handler != null && this.orderFlags != null) {
			int count = this.orderFlags.size();

			for (int i = 0; i < count; ++i) {
				handler.release(this.orderFlags.get(i));
			}

		}
	}

	public final int getElapsedTime() {
		// Example: elapsedTotal 3000 and a startTime 2000 ms ago give 5000. The int cast wraps
		// once the total passes Integer.MAX_VALUE milliseconds.
		return this.startTime == 0L ? 0 : (int) (this.elapsedTotal + System.currentTimeMillis() - this.startTime);
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		// The sound slots the scene orders (a game world's: its level's engine loops) pause with it.
		for (int i = 0; this.orderFlags != null && i < this.orderFlags.size(); ++i) {
			this.getContext().getSoundChannel().pauseSlot(this.orderFlags.get(i), paused);
		}
		// Any change to the pause state clears the closing mark set by markClosing.
		this.closing = false;
		AdvertManager manager = this.getContext().getAdvertManager();
		if (manager != null) {
			// A paused scene registers with the advert manager and unregisters when it resumes.
			if (paused) {
				manager.register(this);
			} else {
				manager.unregister(this);
			}
		}

	}

	protected final void requestFinish() {
		// Depth 100 is set first. scheduleFinish then replaces it with 4, or leaves it at 100 when
		// the scene is paused.
		this.setDepth(100);
		this.scheduleFinish();
	}

	public final int getProgress() {
		return this.getStamp();
	}

	public void onLoaded() {
	}

	protected final UnitBase createUnit(int layer) {
		GameContext context = this.getContext();
		SoundChannel handler = context.getSoundChannel();
		return this.createTarget(handler.getUnitHost(), layer);
	}

	public final SceneController getGame() {
		return (SceneController) this.getScene();
	}

	protected UnitBase createTarget(UnitHost mixer, int layer) {
		// Layers 0 and 2 ask the host for target 1 and the others for target 0; layer 1 also gets
		// flag 32.
		int targetId = layer == 0 || layer == 2 ? 1 : 0;
		UnitBase player = mixer.addTarget(targetId);
		if (layer == 1) {
			player.addFlag(32);
		}

		return player;
	}

	public boolean canInteract() {
		// The result is false only when flag 25165824 of set 3 is reported without flag 33554432.
		return !this.hasFlag(3, 25165824) || this.hasFlag(3, 33554432);
	}

	protected void onRelease(SoundChannel handler) {
	}

	public final boolean isModal() {
		return this.hasFlag(3, 262144);
	}

	public final void setModal(boolean modal) {
		// Turning modal on also sets openerId to 0, so isOpening becomes true; turning it off
		// leaves the opener alone.
		this.setFlag(3, 262144, modal);
		if (modal) {
			this.resetOpener();
		}

	}

	protected SceneNode findSceneNode() {
		// The result is null only for sceneId -1; an unset -2 is still looked up.
		return this.sceneId != -1 ? (SceneNode) this.getGame().findNode(this.sceneId, this.sceneSubId) : null;
	}

	public final boolean hasSceneIds() {
		return this.sceneId != -2 && this.sceneSubId != -2;
	}

	public final void setLayerRecord(int layer, DrawList ctx) {
		// Always stores a new list with a capacity of at least 8, filled from ctx; null gives an
		// empty list.
		if (ctx == null) {
			this.layerRecords[layer] = new DrawList(0, 8);
		} else {
			int size = ctx.size();
			this.layerRecords[layer] = new DrawList(size, Math.max(size, 8));
			this.layerRecords[layer].addAll(ctx);
		}

	}

	public final AnimatedView createScene(int type) {
		return this.spawnScene(type, new ViewParams(null, null));
	}

	public final boolean isIdle() {
		return this.getDepth() == 0;
	}

	@Override
	public void onValue(int delta) {
		super.onValue(delta);
		// openWith must have run first, because every value is forwarded to the transition it
		// creates.
		this.transition.onValue(delta);
	}

	public final AnimatedView createSceneWith(int type, DefaultFont manager, Color xColor) {
		return this.spawnScene(type, new ViewParams(manager, xColor));
	}

	public final boolean isTransitioning() {
		// True at depth 0 or depth 4.
		return this.isIdle() || this.isShowing();
	}

	/**
	 * Applies the four stored ids to the matching sound slots, in index order.
	 */
	public final void applyAllLayers() {
		GameContext ctx = this.getContext();
		SoundChannel handler = ctx.getSoundChannel();
		int count = this.getLayerCount();

		for (int i = 0; i < count; ++i) {
			int layer = this.getLayerIndex(i);
			this.applyLayer(handler, i, layer);
		}

	}

	public AnimatedView spawnScene(int type, ViewParams constr) {
		// During runOnStart the method works on constr.copy() with enabled off, so the caller's
		// params stay unchanged, and the new view joins this scene's children.
		if (this.resolving) {
			constr = (ViewParams) constr.copy();
			constr.enabled = false;
		}

		SceneController lib = this.getGame();
		AnimatedView scene = lib.createElementByType(type, constr);
		if (this.resolving) {
			this.addChildView(scene);
		}

		// Every spawned view is owned by this scene and prepared before it is returned.
		scene.setOwner(this);
		scene.prepare();
		return scene;
	}

	public final boolean isShowing() {
		return this.getDepth() == 4;
	}

	protected final PagerView getActiveChild() {
		return this.getChild(true);
	}

	public final boolean hasDividers() {
		return this.dividerId != -2 && this.dividerSubId != -2;
	}

	protected PagerView getChild(boolean bool) {
		SceneController stateManager = this.getGame();
		// Both lookups use the route ids: true goes through findNode, false through findPager.
		return (PagerView) (bool ? stateManager.findNode(this.routeId, this.routeSubId) : stateManager.findPager(this.routeId, this.routeSubId));
	}

	public abstract boolean isFullScreen();

	protected final PagerView getInactiveChild() {
		return this.getChild(false);
	}

	public final boolean hasRoute() {
		return this.routeId != -2 && this.routeSubId != -2;
	}

	protected void onStart() {
	}

	public final boolean isSuspended() {
		return this.getDepth() == 2;
	}

	protected StateListener createTransition() {
		// Asks the controller for object type 523, keyed by the current openerId.
		return (StateListener) this.getGame().createObject(523, this.openerId);
	}

	public final boolean isWaiting() {
		return this.isSuspended() || this.isClosed();
	}

	protected Layer createPolicy() {
		return new Layer(2);
	}

	public final boolean isOpening() {
		return this.openerId == 0;
	}

	protected SceneBase createDefaultChild() {
		return this.defaultId != -1 ? this.createChild(this.defaultId, this.defaultSubId, new SceneArgs()) : null;
	}

	protected final boolean hasOpener() {
		return this.openerId != -2;
	}

	public final void clearLayer(int index) {
		GameContext ctx = this.getContext();
		SoundChannel handler = ctx.getSoundChannel();
		handler.setSlot(index, null);
	}

	public final boolean isClosed() {
		return this.getDepth() == 3;
	}

	protected void applyBackground() {
		// The config key depends on isFullScreen; setBackground then turns the value into overlay
		// 503.
		if (!this.hasSceneIds()) {
			this.setBackground(this.getGame().getPool().getInt(this.isFullScreen() ? "sceneBGSubTypeFullScreenDefault" : "sceneBGSubTypeOverlayDefault"));
		}

	}

	protected final boolean isEmpty() {
		return this.getContext().isLoaded();
	}

	public void tryFinish() {
		// Does nothing at depth 0. From any other depth except 4 it first schedules the finish,
		// and it finishes at once if that did not reach idle. Example: depth 3, not paused, goes
		// to depth 4 through scheduleFinish and then to 0 through finish.
		if (!this.isIdle()) {
			if (!this.isShowing()) {
				this.scheduleFinish();
			}

			if (!this.isIdle()) {
				this.finish();
			}

		}
	}

	protected void finish() {
		this.propagateFocus(true, this.childScene);
		// Detaching uses the node and kind saved by openWith, and only when flag 32 of set 3 is
		// on.
		if (this.hasFlag(3, 32)) {
			attachToParent(this, this.pendingTarget, this.pendingFlags, false);
			this.pendingTarget = null;
			this.pendingFlags = 0;
		}

		// Depth 0 is set before the child scene is finished and the panel is told a scene closed.
		this.setDepth(0);
		SceneBase scene = this.childScene;
		if (scene != null) {
			scene.tryFinish();
		}

		GameScene panel = this.getScenePanel();
		if (panel != null) {
			panel.onSceneClosed();
		}

	}

	public void applyDividers() {
		if (!this.hasDividers()) {
			AppConfig config = this.getGame().getPool();
			this.setDividers(config.getInt("sceneDividerTypeDefault"), config.getInt("sceneDividerSubTypeDefault"));
		}

	}

	protected void runOnStart() {
		// spawnScene attaches and disables views only while this flag is set.
		this.resolving = true;
		this.onStart();
		this.resolving = false;
	}

	public abstract void render(DrawContext ctx, Transform transform, int conf);

	protected void applyRoute() {
		if (!this.hasRoute()) {
			// Route 512 with sub id 1 for full screen and 2 for an overlay.
			this.setPartnerIds(512, this.isFullScreen() ? 1 : 2);
		}

	}

	protected void registerScene() {
		this.getGame().onWidgetCreated(this);
	}

	@Override
	public void onTouch(TouchEvent event, int mode, int x) {
		// Only x 2 acts: it resets playCount and, when mode is not 2 and the event is not a scene,
		// applies that node's flags. Such an event must be a SceneNode for the cast to work.
		if (x == 2) {
			this.playCount = 0;
			if (!(event instanceof SceneBase) && mode != x) {
				this.applySceneFlags((SceneNode) event);
			}
		}

	}

	@Override
	public boolean canInteract(TouchEvent event, int mode, int x) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void applyOpener() {
		int id = 0;
		AppConfig config = this.getGame().getPool();
		// sceneOpenerNullAll forces 0 even over an opener that is already set. Otherwise an
		// existing opener is kept, and an unset one comes from the default for the screen type.
		if (config.getBoolean("sceneOpenerNullAll")) {
			id = 0;
		} else {
			if (this.hasOpener()) {
				return;
			}

			id = config.getInt(this.isFullScreen() ? "sceneOpenerSubTypeFullScreenDefault" : "sceneOpenerSubTypeOverlayDefault");
		}

		this.setOpenerId(id);
	}

	protected void onShown() {
	}

	@Override
	protected void onStatusChanged(int status) {
		super.onStatusChanged(status);
		// At depth 2 the status is added to playCount, and the first positive status starts the
		// timer.
		if (this.getDepth() == 2) {
			this.playCount += status;
		}

		if (this.startTime == 0L && status > 0) {
			this.startTime = System.currentTimeMillis();
		}

		ItemHolder n = this.pendingNotify;
		// A pending holder waits until a listener is bound and is then delivered once.
		if (n != null) {
			ItemVisitor resolver = this.clientListener;
			if (resolver != null) {
				resolver.visit(n);
				this.pendingNotify = null;
				this.clientListener = null;
			}
		}

	}

	protected ui.scene2.SceneNode getGamePanel(ui.scene2.SceneNode panel) {
		return panel.findSibling();
	}

	public void pauseTimer() {
		// Adds the time since startTime to elapsedTotal and leaves startTime unchanged.
		if (this.startTime > 0L) {
			this.elapsedTotal += System.currentTimeMillis() - this.startTime;
		}

	}

	/**
	 * The scene is covered by another screen or closed: its timer stops. pauseTimer is the app
	 * leaving, on which the game world also exits its level.
	 */
	public final void suspend() {
		if (this.startTime > 0L) {
			this.elapsedTotal += System.currentTimeMillis() - this.startTime;
		}
	}

	public final int getZOrder() {
		return this.zOrder;
	}

	public void startTimer() {
		// Starts a new interval from now; elapsedTotal is kept.
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * The app resumes with this scene on top; the timer starts again.
	 */
	public void resumeTimer() {
		this.startTimer();
	}

	protected final GameApp getSession() {
		return this.getGame().getContext().getApp();
	}

	public final void openWith(SceneNode state, int kind) {
		// Defaults are filled first, so dividerId and openerId are set before they are read below.
		this.measureChildren();
		if (this.dividerId != -1) {
			// The divider child has its controller disabled and its own dividers set to -1, so its
			// openWith creates no further divider; it then opens on the same target and kind.
			this.childScene = this.createChild(this.dividerId, this.dividerSubId, new SceneArgs());
			ui.scene2.SceneNode n = this.childScene.peekController();
			if (n != null) {
				n.setEnabled(false);
			}

			this.childScene.setPaintState(3, 704);
			this.childScene.resetDividers();
			this.childScene.openWith(state, kind);
		}

		// The transition depends on the openerId that applyOpener left.
		this.transition = this.createTransition();
		this.transition.attach(this);
		this.pendingTarget = state;
		this.pendingFlags = kind;
		// A null state skips both attaching and the later refreshPanel.
		if (state != null) {
			attachToParent(this, state, kind, true);
		}

		this.setDepth(3);
		// A scene opened again (an editor the tool reuses) is no longer marked to close.
		this.closing = false;
		Diagnostics.emit("SceneBase", "openWith", "screen " + this.getType() + " " + this.getClass().getSimpleName());
		this.finishLayout();
		this.onShown();
		if (state != null) {
			this.refreshPanel();
		}

		GameScene panel = this.getScenePanel();
		BoundingBox pmail = panel.getTouchRegion();
		// With a non-empty touch region on the panel, pending sprites are cleared when no sprite
		// precedes this scene or the one before it is at depth 2.
		if (pmail != null && !pmail.isZero()) {
			SceneNode s = panel.getPreviousSprite(this);
			if (s == null || s.getDepth() == 2) {
				panel.clearPending();
			}
		}

		// The new transition receives a first value of 0 before openCount is incremented.
		this.onValue(0);
		++this.openCount;
	}

	public final GameContext getContext() {
		return this.getGame().getContext();
	}

	public void flushLayers() {
		SoundChannel handler = this.getContext().getSoundChannel();
		// With a ready channel each ordered slot is unloaded; otherwise onRelease gets the
		// channel. Nothing happens without a channel or without any ordered slots.
		if (handler != null && this.orderFlags != null) {
			if (handler.isReady()) {
				int count = this.orderFlags.size();

				for (int i = 0; i < count; ++i) {
					handler.unloadSlot(this.orderFlags.get(i));
				}
			} else {
				this.onRelease(handler);
			}

		}
	}
}
