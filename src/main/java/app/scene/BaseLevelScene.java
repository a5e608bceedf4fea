/*
 * Adapts LevelSelectScene's hooks to simpler callbacks for level pickers: createContent2 goes to
 * createContentView, bounds changes to onLayout, unhandled child activations to onClick, detaching
 * to onUnload, showing to onShow and value ticks to update. The first resource event also drives
 * requestAssets and then onAssetsLoaded, once per instance, guarded by assetsLoaded. The protected
 * final helpers expose the base class's setters and getters under level-scene names.
 */
package app.scene;

import app.content.ImageResource;
import app.draw.DrawList;
import app.game.GameApp;
import app.game.GameScene;
import app.geometry.BoundingBox;
import app.loader.AssetLoader;
import app.render.ProjectionModel;
import app.resource.ResourceBank;
import app.scene3.SceneNode;
import font.render.Color;
import text.DefaultFont;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;

/**
 * Base of a level picker screen. A subclass builds its view in createContentView, places it in
 * onLayout, reacts to clicks in onClick, loads what it needs through requestAssets and
 * onAssetsLoaded, and animates in update. Entering a level selects it in the level session and
 * sends the play request through sendAction.
 */
public abstract class BaseLevelScene extends LevelSelectScene {

	/**
	 * Set before the loader calls, so an event arriving during them does not start loading again;
	 * it is never reset, so the scene's assets are loaded only once per instance.
	 */
	private boolean assetsLoaded;

	public BaseLevelScene(HomeScene parent, int id, int order, SceneArgs args) {
		super(parent, id, order, args);
	}

	/**
	 * The view shown in the scene; the returned node becomes the scene content.
	 */
	protected abstract SceneNode createContentView();

	/**
	 * Places the content inside area, the scene's content bounds.
	 */
	protected void onLayout(BoundingBox area) {
	}

	/**
	 * Handles a click on node; returns whether it was handled.
	 */
	protected boolean onClick(SceneNode node) {
		// The default handles nothing, so canAttachChild falls back to the base result alone.
		return false;
	}

	/**
	 * Asks the loader for the assets the scene needs.
	 */
	public void requestAssets(AssetLoader loader) {
	}

	/**
	 * Reads the assets requested in requestAssets from the loader.
	 */
	public void onAssetsLoaded(AssetLoader loader) {
	}

	/**
	 * Releases what the scene made for itself when it is taken off screen.
	 */
	public void onUnload() {
	}

	/**
	 * Runs each time the scene is shown.
	 */
	public void onShow() {
	}

	/**
	 * Advances the scene by elapsed milliseconds.
	 */
	protected void update(int elapsed) {
	}

	/**
	 * The title keeps to one line, without the header lines a split title gets; the title itself
	 * stays, as selectLevel numbers it.
	 */
	protected final void disableHeader() {
		setTitleSplitLinesEnabled(false);
	}

	protected final void setDrawList(int index, DrawList list) {
		mergeLayer(index, list);
	}

	protected final void setLayoutMode(int index, int id) {
		setLayer(index, id);
	}

	/**
	 * Names the scene after its background scene.
	 */
	protected final void setBackgroundScene(String name) {
		setAbbreviatedTitle(name);
	}

	protected final void setTitle(DefaultFont title) {
		setOverlayStyle(title);
	}

	protected final GameApp getApp() {
		return getContext().getApp();
	}

	/**
	 * The pager that createContentView returned, once the scene holds it.
	 */
	protected final PagerView getPager() {
		return createOverlay();
	}

	protected final ProjectionModel getProjectionModel() {
		return getFilter();
	}

	/**
	 * The scene panel, which runs the requests the scene sends.
	 */
	protected final GameScene getNavigator() {
		return getScenePanel();
	}

	protected final AnimatedView createButton(int type) {
		return createScene(type);
	}

	protected final AnimatedView createLabeledButton(int type, ImageResource label, Color color) {
		return createSceneWith(type, label, color);
	}

	/**
	 * Adds the header button of the given hint and label to the pager.
	 */
	protected final AnimatedView addHeaderButton(PagerView pager, int hint, int assetId) {
		return createOverlayLayerFor(pager, hint, assetId);
	}

	/**
	 * Adds the social buttons that the config flags under key ask for.
	 */
	protected final void addSocialButtons(PagerView pager, String key) {
		addHint(pager, key);
	}

	/**
	 * Selects level of the given level group and sends the request to play it. Returns whether the
	 * level was entered.
	 */
	protected boolean canEnterLevel(int group, int level) {
		return selectLevel(group, level);
	}

	@Override
	protected SceneNode createContent2() {
		return createContentView();
	}

	@Override
	public void setContentBounds(BoundingBox bbox) {
		super.setContentBounds(bbox);
		// super runs first, so onLayout is called after the base has applied bbox.
		onLayout(bbox);
	}

	@Override
	protected boolean canAttachChild(SceneNode child) {
		// Short-circuit: onClick runs only when the base did not handle the child, so a subclass
		// never sees activations the base already took.
		return super.canAttachChild(child) || onClick(child);
	}

	/**
	 * The bank hands the scene its resources as it opens and on every frame after; the scene's
	 * own assets are asked for and read once, the first time.
	 */
	@Override
	public void onEvent(ResourceBank bank) {
		// super runs first, so the base has taken the bank's resources before the scene's own
		// assets are asked for.
		super.onEvent(bank);
		if (!assetsLoaded) {
			assetsLoaded = true;
			AssetLoader loader = getContext().getAssetLoader();
			// onAssetsLoaded runs straight after requestAssets on the same loader, with no wait in
			// between.
			requestAssets(loader);
			onAssetsLoaded(loader);
		}
	}

	@Override
	protected void onDetached() {
		// onUnload runs before the base's own detach handling.
		onUnload();
		super.onDetached();
	}

	@Override
	public void onShown() {
		super.onShown();
		// onShow runs after the base's show handling, on every show.
		onShow();
	}

	@Override
	public void onValue(int delta) {
		super.onValue(delta);
		// The delta the base receives is passed on to update as the elapsed time.
		update(delta);
	}
}
