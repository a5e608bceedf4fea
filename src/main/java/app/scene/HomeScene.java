/*
 * Builds the home menu's widgets, sprites and scenes from numeric type and subtype pairs, with
 * createInstance as the central switch and the parent controller handling any type it does not
 * list. Several helpers serve that switch: buildWidgetTree assembles textured sprite trees from a
 * layout, copyParamsWithDrawable fills in a default model, and the descriptor methods chain the
 * publisher, developer and title screens into later scenes. The hostMenu field is shared state:
 * setHostMenu sets it, prepareWorld clears it, and createChildSlot returns null while it is unset.
 * Over the controller's life, configurePool writes config defaults, onCreate registers the social
 * button layers, and onInitialized installs draw lists built from the static action tables.
 */
package app.scene;

import app.anim.AnimationSpec;
import app.collection.EntityList;
import app.config.AppConfig;
import app.draw.DrawList;
import app.draw.TargetRef;
import app.game.GameContext;
import app.game.SceneConfig;
import app.game.SceneRequest;
import app.game.GameSettings;
import app.geometry.BoundingBox;
import app.graphics.Pixels;
import app.graphics.SceneElement;
import app.graphics.SceneSurface;
import app.touch.Touchable;
import app.labels.LabelBinding;
import app.layout.Bounds;
import app.panels.ChartPanel;
import app.panels.FormPanel;
import app.panels.GridPanel;
import app.panels.ScrollPanel;
import app.panels.TreePanel;
import app.render.RenderElement;
import app.choice.IdChoices;
import app.scene3.SingleChildNode;
import app.scene3.SceneNode;
import app.scene3.Stage;
import app.scene3.TransitionNode;
import app.scene5.CloudServiceBase;
import app.res.StringTable;
import app.strings.TagIds;
import app.text2.Strings;
import app.tool.ItemContext;
import app.tool.ListView;
import app.tool.OptionList;
import app.tool.SceneTool;
import app.tool.ToolbarPanel;
import app.ui2.GameApp;
import app.ui2.GameCore;
import app.util.Box;
import app.util.ObjectFactory;
import app.vecmath.Vector3;
import app.scene4.CloneableSprite;
import app.scene4.StatusPanel;
import font.render.Color;
import game.GameManager;
import gui.element.FrameSpec;
import gui.element.Sprite;
import gui.element.GuiElement;
import gui.element.ItemWithBounds;
import game.LevelScreen;
import gui.element.ListenerGroup;
import gui.element.Slider;
import gui.element.TextElement;
import gui.element.Texture;
import gui.element.TextureRegion;
import store.CountedItem;
import store.Inventory;
import store.Product;
import ui.scene.AnimatedView;
import ui.scene.EventHandler;
import ui.scene.IndexedParams;
import ui.scene.SceneBase;
import ui.scene.Metrics;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;
import ui.scene.SceneItemArgs;
import ui.scene.ViewParams;
import ui.scene.WidgetUtil;

public class HomeScene extends SceneController {

	/**
	 * Tag ids computed once in the static block by passing short literal strings to TagIds.tagId;
	 * package-visible so other scene classes can compare against them.
	 */
	static final int TAG_SBID;
	static final int TAG_SBAC;
	static final int TAG_SBDE;
	static final int TAG_SVID;
	static final int TAG_SVAC;
	static final int TAG_SVDE;
	static final int TAG_BUID;
	static final int TAG_BUAC;
	static final int TAG_BUIF;
	static final int TAG_BUAF;
	static final int TAG_BUAV;
	static final int TAG_BUDV;
	static final int TAG_BUUN;
	static final int TAG_BUUF;
	static final int TAG_TITL;
	/**
	 * Two base frame specs and their scaled copies; addSocialButtons pairs each scaled spec with
	 * its base and divides the target size by the base spec's scale, so each region is drawn at
	 * the same computed size.
	 */
	private static final FrameSpec SQUARE_FRAME;
	private static final FrameSpec SQUARE_FRAME_SCALED;
	private static final FrameSpec WIDE_FRAME;
	private static final FrameSpec WIDE_FRAME_SCALED;
	/**
	 * Flat arrays of (type, subType) pairs handed to DrawList in onInitialized; the scene table
	 * holds nine pairs, starting with 500/0 and ending with 503/2, and the overlay table holds the
	 * single pair 503/1.
	 */
	private static final int[] sceneActionTable;
	private static final int[] overlayActionTable;
	/**
	 * Image paths used by the splash descriptors when the caller supplies no SceneItemArgs; the
	 * title screen lists four images while the publisher and developer screens list one each.
	 */
	private static final String[] PUBLISHER_SCREEN_IMAGES;
	private static final String[] DEVELOPER_SCREEN_IMAGES;
	private static final String[] TITLE_SCREEN_IMAGES;
	/**
	 * Ids of the animations in the "anim_ui" set that AnimUiLoader assigns to widget states.
	 */
	public static final int ANIM_ID_1 = 1;
	public static final int ANIM_ID_2 = 2;
	public static final int ANIM_ID_3 = 3;
	public static final int ANIM_ID_4 = 4;
	public static final int ANIM_ID_5 = 5;
	public static final int ANIM_ID_6 = 6;
	public static final int ANIM_ID_7 = 7;
	/**
	 * Game manager of the running world. While it is null, createChildSlot returns null and the
	 * 524/4 branch skips its host call.
	 */
	private GameManager hostMenu;
	/**
	 * The widget animations registered through addAnimation, in order.
	 */
	private final EntityList animations = new EntityList(2, 2);

	/**
	 * A RenderElement surface takes the renderer's current projection when the controller is
	 * built; any other element kind is passed to the parent unchanged.
	 */
	protected HomeScene(GameContext context, SceneSurface surface, SceneElement element, int type, int subType) {
		super(context, surface, element, type, subType);
		if (element instanceof RenderElement) {
			((RenderElement) element).setProjection(context.getRenderer().getProjection());
		}
	}

	/**
	 * Factory that builds and registers the controller. Registration comes first, so the scene is
	 * already in the registry when the UI animations load. Only the bit with value 2 in options is
	 * tested: options 3 gives 3 & 2 = 2 and loads the animations, while options 1 gives 0 and
	 * skips them.
	 */
	public static HomeScene create(GameContext context, SceneSurface surface, SceneElement element, int type, int subType,
			int options) {
		HomeScene scene = new HomeScene(context, surface, element, type, subType);
		SceneRegistry.register(scene);
		if ((options & 2) != 0) {
			AnimUiLoader.registerUiAnimations(scene, surface);
		}

		return scene;
	}

	@Override
	public AnimatedView createElementByType(int type, ViewParams params) {
		// The parent builds the view, then a non-null params.text adds a label binding through
		// addLabel (font 0). A null text leaves the view with no label.
		AnimatedView view = super.createElementByType(type, params);
		String text = params.text;
		if (text != null) {
			this.addLabel(view, text);
		}

		return view;
	}

	@Override
	public AnimatedView createItem(int type, Color color, Touchable touchable) {
		// Returns null unless an inventory exists, holds at least one item and has a "VISIBLE"
		// definition, so callers must handle a null view. The clip target is added only when a
		// touchable is given.
		Inventory inventory = this.getContext().getInventory();
		if (inventory != null && inventory.count() > 0 && inventory.getDefinitions().contains("VISIBLE")) {
			AnimatedView view = this.createElementWithSize(type, 1886745187, color);
			SceneBase.sendMessage(view.getController(), 2, 544, 0);
			if (touchable != null) {
				view.addClipTarget(touchable);
			}

			return view;
		} else {
			return null;
		}
	}

	/**
	 * Picks the widget class from the layout registered for this type and subtype. A missing
	 * layout, or one whose type id is -1, falls back to type 524 with argument 0. In that fallback
	 * onEvent still receives the layout, which may then be null.
	 */
	public SceneNode createWidget(int type, int subType, ViewParams params) {
		ListenerGroup layout = this.findLayout(type, subType);
		int widgetType;
		int widgetArg;
		if (layout != null && layout.getTypeId() != -1) {
			widgetType = layout.getTypeId();
			widgetArg = layout.getTypeArg();
		} else {
			widgetType = 524;
			widgetArg = 0;
		}

		SceneNode widget = (SceneNode) this.createObject(widgetType, widgetArg);
		if (widget instanceof EventHandler) {
			((EventHandler) widget).onEvent(layout, params);
		}

		return widget;
	}

	/**
	 * Wraps span in a single-range Bounds and delegates to buildWidgetTree, so the call produces
	 * count nodes built from that range.
	 */
	protected SceneNode createLayoutWidget(ListenerGroup layout, int count, int span) {
		Bounds bounds = new Bounds(span, 0);
		bounds.set(0, span, 0, 1);
		return this.buildWidgetTree(layout, count, bounds);
	}

	/**
	 * Builds one node per entry, up to count. An entry whose bounds have one part becomes a single
	 * sprite; otherwise it becomes a container with one sprite per part. Listener indices shift by
	 * the running offset, which grows by each entry's visible index. Example: with count 2, one
	 * part starting at 0 and getVisibleIndex(0) = 3, the first sprite uses listener 0 and the
	 * second uses listener 3. A count of 0 returns null.
	 */
	protected SceneNode buildWidgetTree(ListenerGroup layout, int count, Bounds bounds) {
		Texture texture = layout.getTexture();
		float scale = this.getScaleFor(layout.getSelectedIndex());
		SceneNode root = null;
		int offset = 0;

		for (int index = 0; index < count; index++) {
			int advance = layout.getVisibleIndex(index);
			int partCount = bounds.getCount();
			SceneNode node;
			if (partCount == 1) {
				node = this.createSprite(texture, layout.getListener(bounds.getStart() + offset), scale);
			} else {
				node = this.createNodeOfKind(partCount);
				// Inner containers receive the same flags as the outer root container built
				// further down.
				node.setFlags(2, 128);

				for (int part = 0; part < partCount; part++) {
					node.insertChild(part, this.createSprite(texture, layout.getListener(offset + bounds.getOffsetAt(part)),
							scale));
				}
			}

			// The test is against the total count, not the index. A single entry is returned bare,
			// while two or more are gathered under one root created on the first pass.
			if (count == 1) {
				root = node;
			} else {
				if (root == null) {
					root = this.createNodeOfKind(count);
					root.setFlags(2, 128);
				}

				root.insertChild(index, node);
			}

			offset += advance;
		}

		return root;
	}

	protected TransitionNode createChildSlot(int type, int subType) {
		// Returns a transition only for a host menu whose current level exists and has a non-zero
		// step count; otherwise it returns null. Case 503 with subtype 5 returns this value
		// directly.
		if (this.hostMenu != null) {
			LevelScreen level = this.hostMenu.getCurrentLevel();
			if (level != null && level.getStepCount() != 0) {
				TransitionNode transition = new TransitionNode(this, type, subType);
				transition.bind(level);
				// The extra flag is set only while the level is unfinished and the level manager's
				// options id is anything other than 556.
				if (!level.isCompleted() && this.getContext().getGame().getLevelManager().getOptions().getId() != 556) {
					transition.addFlags(2097152);
				}

				return transition;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Decides whether a text element is needed. With no layout the text is shown. An
	 * ItemWithBounds layout follows its own isShowingText setting, and any other layout hides the
	 * text. When params.binder is null, the color comes from the item's font index unless that
	 * index is -1. Returns null when text is off or when neither a model nor a color is present.
	 */
	protected TextElement createDigitText(ListenerGroup layout, ViewParams params) {
		Color color = params.binder;
		boolean showText;
		if (layout != null) {
			if (layout instanceof ItemWithBounds) {
				ItemWithBounds item = (ItemWithBounds) layout;
				showText = item.isShowingText();
				if (color == null) {
					int fontIndex = item.getFontIndex();
					if (fontIndex != -1) {
						color = this.getColor(fontIndex);
					}
				}
			} else {
				showText = false;
			}
		} else {
			showText = true;
		}

		TextElement textElement;
		if (showText && (params.model != null || color != null)) {
			textElement = this.createTextElement();
			// A text element still without a color at this point falls back to palette color 7.
			textElement.attachTo(color == null ? this.getColor(7) : color);
			textElement.setAlignment(36);
			textElement.setStateFlags(3, 32);
		} else {
			textElement = null;
		}

		return textElement;
	}

	/**
	 * Fills in a drawable model only when none is set. The params are copied first, so the
	 * caller's object keeps a null model. When a model is already present, the same instance comes
	 * back and drawableId is ignored.
	 */
	protected ViewParams copyParamsWithDrawable(ViewParams params, int drawableId) {
		if (params.model == null) {
			params = (ViewParams) params.copy();
			params.model = this.createDrawable(drawableId);
		}

		return params;
	}

	/**
	 * Args that are already SceneItemArgs pass through unchanged, and duration, sceneType and
	 * images are then ignored. Otherwise a new descriptor asks for scene sceneType once the
	 * duration ends. Traced through the switch, 564 (publisher) requests 565, 565 (developer)
	 * requests 521, and 566 (title) also requests 521, which builds MainMenuScene.
	 */
	protected SceneItemArgs createDeveloperSceneArgs(Object args, int duration, int sceneType, String[] images) {
		return args instanceof SceneItemArgs ? (SceneItemArgs) args
				: new SceneItemArgs(duration, new SceneRequest(1, new SceneConfig(sceneType)), images);
	}

	protected SceneItemArgs developerSceneDescriptor(Object args) {
		// Both durations come from pool keys that configurePool sets to 4000.
		return this.createDeveloperSceneArgs(args, this.getPool().getInt("APP_DEVELOPER_SCENE_DURATION"), 521,
				DEVELOPER_SCREEN_IMAGES);
	}

	protected SceneItemArgs publisherSceneDescriptor(Object args) {
		return this.createDeveloperSceneArgs(args, this.getPool().getInt("APP_DEVELOPER_SCENE_DURATION"), 565,
				PUBLISHER_SCREEN_IMAGES);
	}

	protected SceneItemArgs titleSceneDescriptor(Object args) {
		return this.createDeveloperSceneArgs(args, this.getPool().getInt("APP_TITLE_SCENE_DURATION"), 521,
				TITLE_SCREEN_IMAGES);
	}

	protected final GameManager getHostMenu() {
		return this.hostMenu;
	}

	/**
	 * Casts the game to GameCore, so any other game class raises ClassCastException here.
	 */
	public final Stage getResourceManager() {
		return ((GameCore) this.getContext().getGame()).getWorldFactory();
	}

	void styleSceneNode(AnimatedView view, ViewParams params) {
		// Views whose sub-kind is not actionable get an extra flag. Sub-kinds 3 and 4 also switch
		// their node to kind 16. The render flags, state and enabled setting that follow apply to
		// every view.
		if (!WidgetUtil.isActionable(view.getSubKind())) {
			view.addFlags(8388608);
		}

		ui.scene2.SceneNode node = view.getController();
		int kind = view.getSubKind();
		if (kind == 3 || kind == 4) {
			node.setKind(16);
		}

		node.setRenderFlags(7167);
		node.setState(65540);
		node.setEnabled(true);
	}

	/**
	 * Case 508 calls this only when params.enabled is set. It builds the scene's own view and
	 * hands it to attachWidget, which makes it the scene's child.
	 */
	protected void attachDecoratedNode(NavigableScene scene) {
		this.attachWidget(scene, scene.createView());
	}

	@Override
	protected void onCreate() {
		// The parent runs first so its setup is done before the social layers are registered.
		super.onCreate();
		this.addSocialButtons();
	}

	/**
	 * Stores each color pair as a two-element array, with the plain value at index 0 and the
	 * active value at index 1.
	 */
	protected void setScrollBarColors(AppConfig config, int barColor, int barColorActive, int regionColor,
			int regionColorActive) {
		int[] barColors = new int[]{barColor, barColorActive};
		int[] regionColors = new int[]{regionColor, regionColorActive};
		config.putArray("colorScrollBar", barColors);
		config.putArray("colorScrollBarVisibleRegion", regionColors);
	}

	protected void addSocialButtons() {
		// Target size scales with base size 1 against a 480 reference. A base of 480 gives
		// 52.173916, and a base of 960 gives about 104.35.
		float scale = this.getBaseSize(1) / 480.0F * 52.173916F;
		// Six layers are registered, all of type 508, for subtypes 67, 68, 69, 70/71, 72/73 and
		// 13. The int-array forms cover two type/subtype pairs with one layer. In createInstance,
		// 67, 68, 69, 70 and 72 build SignInButton views, 71 and 73 get a default drawable, and 13
		// falls back to NavigableScene.
		this.registerLayer(new ItemWithBounds(508, 67, "Social/social_0", new TextureRegion(SQUARE_FRAME_SCALED, SQUARE_FRAME, 0, 1)
				.withScale(scale / SQUARE_FRAME.scale)).setBounds(new BoundingBox(0.05F, 0.0F, 0.95F, 1.0F)));
		this.registerLayer(new ItemWithBounds(508, 68, "Social/social_0", new TextureRegion(WIDE_FRAME_SCALED, WIDE_FRAME, 1, 1)
				.withScale(scale / WIDE_FRAME.scale)).setBounds(new BoundingBox(0.3F, 0.0F, 0.95F, 1.0F)).setPriority(4));
		this.registerLayer(new ListenerGroup(508, 69, "Social/social_0", new TextureRegion(SQUARE_FRAME_SCALED, SQUARE_FRAME, 1, 1)
				.withScale(scale / SQUARE_FRAME.scale)));
		this.registerLayer(new ItemWithBounds(new int[]{508, 70, 508, 71}, "Social/social_1", new TextureRegion(WIDE_FRAME_SCALED,
				WIDE_FRAME, 0, 1).withScale(scale / WIDE_FRAME.scale)).setBounds(new BoundingBox(0.3F, 0.0F, 0.95F, 1.0F))
				.setPriority(4));
		this.registerLayer(new ItemWithBounds(new int[]{508, 72, 508, 73}, "Social/social_1", new TextureRegion(WIDE_FRAME_SCALED,
				WIDE_FRAME, 1, 1).withScale(scale / WIDE_FRAME.scale)).setBounds(new BoundingBox(0.3F, 0.0F, 0.95F, 1.0F))
				.setPriority(4));
		this.registerLayer(new ItemWithBounds(508, 13, "Social/social_2", new TextureRegion(WIDE_FRAME_SCALED, WIDE_FRAME, 1, 1)
				.withScale(scale / WIDE_FRAME.scale)).setBounds(new BoundingBox(0.05F, 0.0F, 0.95F, 1.0F)));
	}

	protected void addLabel(SceneNode node, String text) {
		// Every label uses font 0 and the constant 2 and is added as a clip target of the node.
		node.addClipTarget(new LabelBinding(this.getFont(0), text, 2));
	}

	protected void attachWidget(NavigableScene scene, SceneNode widget) {
		scene.setChild(widget);
	}

	@Override
	protected Object createInstance(int type, int subType, Object args) {
		GuiElement element = null;
		NavigableScene navigable = null;
		Object result = null;
		SceneNode content;
		SingleChildNode container;
		Slider slider;
		switch (type) {
			case 500:
				// Both slider cases attach the slider here and again through container.setChild
				// after the switch.
				slider = this.createSliderOfType(520);
				content = slider;
				container = new SliderHandle(this);
				result = container;
				container.setChild(slider);
				break;
			case 501:
				slider = this.createSliderOfType(520);
				content = slider;
				container = new SceneLayer(this);
				result = container;
				container.setChild(slider);
				break;
			case 502:
				return new SplitLayout(this, subType);
			case 503:
				// Subtype 5 returns the child slot, which may be null. Subtype 4 skips the layout
				// lookup and always gets the background slider. Other subtypes try a textured
				// sprite from their layout and use the background only when no layout is found.
				if (subType == 5) {
					return this.createChildSlot(type, subType);
				}

				if (subType != 4) {
					ListenerGroup layout = this.findLayout(type, subType);
					if (layout != null) {
						TextureRegion region = layout.getMetrics();
						Sprite sprite = this.createSprite(layout.getTexture(), region, 1.0F);
						element = sprite;
						result = element;
						sprite.getController().setKind(4);
						sprite.setFlags(2, 16);
					}
				}

				if (result == null) {
					Slider background = this.createSlider();
					background.setColor(0, this.getPool().getInt("colorBackgroundDefault"));
					background.setFlags(2, 16);
					element = background;
					result = element;
				}

				if (subType == 4) {
					// By this point element is always set, because subtype 4 never finds a result
					// above and so takes the background branch.
					element.setColor(0, Pixels.fadeAllChannels(-1, 0.5F));
				}

				return result;
			case 504:
				return new SceneContext(this, subType);
			case 505:
				return new ButtonStack(this);
			case 506: {
				// With no Metrics, the direction comes from config, the gap is scaled for that
				// direction, and priority is 0. Otherwise all three values come from the Metrics.
				Metrics metrics = (Metrics) args;
				if (metrics == null) {
					int direction = this.getPool().getInt("listDirectionDefault");
					float gap = this.getScaledProperty("listElementGapIdeal", direction);
					return new ValueBarSprite(this, subType, 0, direction, gap);
				}

				return new ValueBarSprite(this, subType, metrics.priority, metrics.span, metrics.weight);
			}
			case 508: {
				// Every copy made below replaces params, so the enabled check after the switch
				// reads the final params object.
				ViewParams params = (ViewParams) args;
				// sub-types without a dedicated view fall back to a plain NavigableScene below
				switch (subType) {
					case 3:
					case 4:
						params = copyParamsWithDrawable(params, 1869308281);
						break;
					case 5:
					case 6:
						params = copyParamsWithDrawable(params, 1667329635);
						break;
					case 14:
						params = copyParamsWithDrawable(params, 1836020327);
						break;
					case 16: {
						// Subtype 16 expects the caller to pass a CloneableSprite as params; any
						// other class fails on this cast.
						CloneableSprite optionParams = (CloneableSprite) params;
						navigable = new LevelSetItem(this, type, subType, optionParams);
						result = navigable;
						break;
					}
					case 18:
						navigable = new ButtonItem(this, type, subType, params);
						result = navigable;
						break;
					case 19:
					case 20:
					case 21:
					case 46: {
						GameSettings settings = this.getContext().getGame().getAppHost().getSettings();
						// Subtypes 19 and 46 bind both volume keys, 20 binds only SOUND_VOLUME,
						// and 21 binds only SOUND_VOLUME_BACKGROUND.
						String[] volumeKeys = subType != 19 && subType != 46 ? (subType == 20 ? new String[]{
								"SOUND_VOLUME"} : new String[]{"SOUND_VOLUME_BACKGROUND"}) : new String[]{
								"SOUND_VOLUME", "SOUND_VOLUME_BACKGROUND"};
						navigable = new SliderItem(this, type, subType, params, settings, volumeKeys);
						result = navigable;
						break;
					}
					case 23: {
						// Params must be IndexedParams. The model and the binder are filled
						// independently. When both are missing, params are copied twice, and the
						// second copy is taken from the first, so the new model is kept.
						IndexedParams indexedParams = (IndexedParams) params;
						Product product = indexedParams.getNode();
						int index = indexedParams.getIndex();
						if (params.model == null) {
							params = (ViewParams) params.copy();
							params.model = CounterView.buildDigitMenu(this, product, index);
						}

						if (params.binder == null) {
							params = (ViewParams) params.copy();
							params.binder = this.getColor(11);
						}

						Inventory inventory = this.getContext().getInventory();
						navigable = new CounterView(this, type, subType, params, inventory, product, index);
						result = navigable;
						break;
					}
					case 34:
						params = copyParamsWithDrawable(params, 1818583396);
						navigable = new ReleaseWatcherNode(this, type, subType, params);
						result = navigable;
						break;
					case 35:
						params = copyParamsWithDrawable(params, 1633904745);
						navigable = new EventHandlingView(this, type, subType, params);
						result = navigable;
						break;
					case 36:
						params = copyParamsWithDrawable(params, 1818324583);
						navigable = new InfoBarNode(this, type, subType, params);
						result = navigable;
						break;
					case 57:
						// Subtype 57 only gains a default binder of color 11 and then uses the
						// plain NavigableScene.
						if (params.binder == null) {
							params = (ViewParams) params.copy();
							params.binder = this.getColor(11);
						}
						break;
					case 60:
						params = copyParamsWithDrawable(params, 1886741359);
						navigable = new AdTimerView(this, type, subType, params);
						result = navigable;
						break;
					case 61:
						params = copyParamsWithDrawable(params, 1818326117);
						break;
					case 62:
						params = copyParamsWithDrawable(params, 1852143201);
						break;
					case 64:
						params = copyParamsWithDrawable(params, 1918989413);
						break;
					case 65:
						params = copyParamsWithDrawable(params, 1936220530);
						navigable = new FacebookLoginView(this, type, subType, params);
						result = navigable;
						break;
					case 66:
						params = copyParamsWithDrawable(params, 1768846953);
						navigable = new StateWatchScene(this, type, subType, params);
						result = navigable;
						break;
					case 67:
					case 69:
					case 74: {
						// These subtypes require params.value to be a CloudServiceBase.
						CloudServiceBase service = (CloudServiceBase) params.value;
						navigable = new SignInButton(this, type, subType, params, service);
						result = navigable;
						break;
					}
					case 68:
					case 70:
					case 72: {
						// When no model is given, the model defaults to an IdChoices over two
						// string ids before the sign-in button is built.
						if (params.model == null) {
							params = (ViewParams) params.copy();
							StringTable strings = this.getStrings();
							params.model = new IdChoices(strings, new int[]{1936158313, 1936158319});
						}

						CloudServiceBase service = (CloudServiceBase) params.value;
						navigable = new SignInButton(this, type, subType, params, service);
						result = navigable;
						break;
					}
					case 71:
					case 73:
						params = copyParamsWithDrawable(params, 1936028788);
						break;
					case 75: {
						// The binder defaults to color 3 here, unlike the color 11 used by
						// subtypes 23 and 57.
						if (params.binder == null) {
							params = (ViewParams) params.copy();
							params.binder = this.getColor(3);
						}

						// The status label is bound to the inventory entry stored under
						// "IAC_DEFAULT".
						CountedItem item = (CountedItem) this.getContext().getInventory().getItems().get("IAC_DEFAULT");
						navigable = new StatusLabel(this, type, subType, params, item);
						result = navigable;
						break;
					}
					case 79:
						// The default text is built by formatting one string-table entry with a
						// second entry as its argument.
						if (params.model == null) {
							StringTable strings = this.getStrings();
							String text = Strings.formatOne(strings.getString(1936419192), strings.getString(1818588780));
							params = (ViewParams) params.copy();
							params.model = this.createTextDrawable(text);
						}
						break;
					case 80:
						params = copyParamsWithDrawable(params, 1633972345);
						break;
					case 81:
						params = copyParamsWithDrawable(params, 1633972334);
						break;
					case 82:
						params = copyParamsWithDrawable(params, 1633972338);
						break;
					case 83: {
						// Requires the app host to be a GameApp so that its game manager can be
						// passed to the lives refill scene.
						GameManager gameManager = ((GameApp) this.getContext().getGame().getAppHost()).getGameManager();
						navigable = new LivesRefillScene(this, type, subType, params, gameManager);
						result = navigable;
						break;
					}
					case 85:
						navigable = new ClickableButton(this, type, subType, params);
						result = navigable;
						break;
					case 87:
						navigable = new PanelHost(this, type, subType, params);
						result = navigable;
						break;
					case 101:
						params = copyParamsWithDrawable(params, 1701079412);
						break;
					case 102:
						params = copyParamsWithDrawable(params, 1684368499);
						break;
					case 103:
						params = copyParamsWithDrawable(params, 1668247673);
						break;
					case 104:
						params = copyParamsWithDrawable(params, 1885434740);
						break;
					case 105:
						params = copyParamsWithDrawable(params, 1936026738);
						break;
					case 106:
						params = copyParamsWithDrawable(params, 1936026739);
						break;
					case 107:
						params = copyParamsWithDrawable(params, 1918985017);
						break;
					case 108:
						params = copyParamsWithDrawable(params, 1918985075);
						break;
					case 109:
						params = copyParamsWithDrawable(params, 1919118393);
						break;
					case 110:
						params = copyParamsWithDrawable(params, 1919118451);
						break;
					case 111:
						params = copyParamsWithDrawable(params, 1718382712);
						break;
					case 112:
						params = copyParamsWithDrawable(params, 1886741089);
						break;
					case 113:
						params = copyParamsWithDrawable(params, 1886742127);
						break;
					case 114:
						params = copyParamsWithDrawable(params, 1986618743);
						break;
					case 125:
						params = copyParamsWithDrawable(params, 1668047969);
						navigable = new LinkButton(this, type, subType, params);
						result = navigable;
						break;
				}

				if (result == null) {
					navigable = new NavigableScene(this, type, subType, params);
					result = navigable;
				}

				if (params.enabled) {
					this.attachDecoratedNode(navigable);
				}

				return result;
			}
			case 509: {
				// Subtype 3 reads its edge gaps from the main-scene key, and every other subtype
				// reads the general key. The same gap goes into the first and third margin slots,
				// and the vertical gap into the second and fourth.
				StripNode strip = new StripNode(this, type, subType);
				result = strip;
				String gapKey = subType == 3 ? "buttonGroupSceneMainEdgeGapIdeal" : "buttonGroupEdgeGapIdeal";
				float horizontalGap = this.getScaledProperty(gapKey, 0);
				float verticalGap = this.getScaledProperty(gapKey, 1);
				strip.setMargins(horizontalGap, verticalGap, horizontalGap, verticalGap);
				// The config gap is multiplied by the controller's average scale before setAngle
				// receives it.
				strip.setAngle(this.getPool().getFloat("buttonGroupGapIdeal") * this.getAverageScale());
				return result;
			}
			case 510:
				// Only subtype 2 tries a textured sprite. Every other case, and subtype 2 with a
				// missing layout or texture, gets an overlay wrapping a new text element.
				if (subType == 2) {
					ListenerGroup layout = this.findLayout(type, subType);
					if (layout != null) {
						Texture texture = layout.getTexture();
						if (texture != null) {
							result = this.createSprite(texture, layout.getMetrics(), this.getAverageScale());
						}
					}
				}

				if (result == null) {
					TextElement textElement = this.createTextElement();
					ContentOverlayNode overlay = new ContentOverlayNode(this, type, subType);
					overlay.setMainChild(textElement);
					result = overlay;
				}

				return result;
			case 511: {
				// The pointer gets a textured sprite when its layout has a texture, and otherwise
				// a type-520 slider. onInitialized schedules 511/0 only when pointers are enabled.
				ListenerGroup layout = this.findLayout(type, subType);
				SceneNode pointerContent = layout != null && layout.getTexture() != null
						? this.createSprite(layout.getTexture(), layout.getMetrics(), this.getAverageScale())
						: this.createSliderOfType(520);
				return new PointerSprite(this, type, subType, pointerContent);
			}
			case 512: {
				AppConfig config = this.getPool();
				// The frame flags come from args when it supplies an int at index 0, with the
				// config value itemFrameFlags as the default.
				int frameFlags = ObjectFactory.getIntValue(args, 0, config.getInt("itemFrameFlags"));
				PagerView buttonGroup = new ButtonGroupScene(this, type, subType, frameFlags);
				Vector3 anchorPositive;
				Vector3 anchorNegative;
				Vector3 lineAnchorPositive;
				Vector3 lineAnchorNegative;
				// Subtype 3 uses fixed positive anchors and null negative ones. Every other
				// subtype reads all four anchor vectors from config.
				if (subType == 3) {
					anchorPositive = new Vector3(1.0F, 0.0F, 0.0F);
					anchorNegative = null;
					lineAnchorPositive = new Vector3(1.0F, 0.5F, 0.0F);
					lineAnchorNegative = null;
				} else {
					anchorPositive = SceneController.readVector3(config, "buttonGroupAnchorIdealPositive");
					anchorNegative = SceneController.readVector3(config, "buttonGroupAnchorIdealNegative");
					lineAnchorPositive = SceneController.readVector3(config, "buttonGroupLineAnchorIdealPositive");
					lineAnchorNegative = SceneController.readVector3(config, "buttonGroupLineAnchorIdealNegative");
				}

				buttonGroup.bindPages(true, anchorPositive, anchorNegative, lineAnchorPositive, lineAnchorNegative);
				return buttonGroup;
			}
			case 516: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new MessageScene(this, type, subType, sceneArgs);
			}
			case 517: {
				// Built the same way as 516, then its controller is disabled, its flags are
				// adjusted and its dividers are reset before it is returned.
				SceneArgs sceneArgs = (SceneArgs) args;
				MessageScene messageScene = new MessageScene(this, type, subType, sceneArgs);
				result = messageScene;
				messageScene.getController().setEnabled(false);
				messageScene.setFlags(3, 704);
				messageScene.clearFlags(3, 25165824);
				messageScene.resetDividers();
				return result;
			}
			case 518: {
				int textColor = OverlayScene.defaultTextColor;
				SceneArgs sceneArgs = (SceneArgs) args;
				return new OverlayScene(this, type, subType, sceneArgs);
			}
			case 519: {
				int textColor = OverlayScene.defaultTextColor;
				SceneArgs sceneArgs = (SceneArgs) args;
				return new OverlayScene(this, type, subType, sceneArgs);
			}
			case 520: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new SceneContextNode(this, type, subType, sceneArgs);
			}
			case 521: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new MainMenuScene(this, type, subType, sceneArgs, false);
			}
			case 522: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new PointerScene(this, type, subType, sceneArgs);
			}
			case 524:
				// Subtypes 1, 2, 4 and 8 have their own classes. Any other subtype, including the
				// 0 that createWidget falls back to, becomes a SlotPairNode.
				if (subType == 1) {
					return new TripleSlotNode(this, type, subType);
				} else if (subType == 2) {
					return new RewardButtonView(this, type, subType);
				} else {
					if (subType == 4) {
						if (this.getHostMenu() != null) {
							this.getHostMenu().getNoop();
						}
						return new TextSceneNode(this, type, subType, null);
					}

					if (subType == 8) {
						return new ScoreCounter(this, type, subType);
					}

					return new SlotPairNode(this, type, subType);
				}
			case 526: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new SocialSettingsScene(this, type, subType, sceneArgs, true);
			}
			case 527: {
				Object socialLayout = SocialLinksScene.SOCIAL_LAYOUT;
				SceneArgs sceneArgs = (SceneArgs) args;
				return new SocialLinksScene(this, type, subType, sceneArgs);
			}
			case 529: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new SettingsListScene(this, type, subType, sceneArgs);
			}
			case 530: {
				SceneArgs sceneArgs = (SceneArgs) args;
				PurchaseProductScene purchaseScene = new PurchaseProductScene(this, type, subType, sceneArgs);
				result = purchaseScene;
				purchaseScene.setAutoStart(false);
				return result;
			}
			case 531: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new ItemDetailScene(this, type, subType, sceneArgs);
			}
			case 532: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new MoreGamesScene(this, type, subType, sceneArgs);
			}
			case 533: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new LivesScene(this, type, subType, sceneArgs);
			}
			case 535: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new GameWorldCompletedScene(this, type, subType, sceneArgs);
			}
			case 536: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new PausedScene(this, type, subType, sceneArgs, true);
			}
			case 537: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new GameWorldExitScene(this, type, subType, sceneArgs);
			}
			case 538: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new CreditsScene(this, type, subType, sceneArgs);
			}
			case 539: {
				SceneArgs sceneArgs = (SceneArgs) args;
				Color failColor = this.getColor(4);
				return new GameWorldFailedScene(this, type, subType, sceneArgs, failColor);
			}
			case 540: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new ScoreCountScene(this, type, subType, sceneArgs);
			}
			case 541: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new GameCompletedScene(this, type, subType, sceneArgs);
			}
			case 542: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new LevelSetSelectScene(this, type, subType, sceneArgs);
			}
			case 543: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new ChoiceListScene(this, type, subType, sceneArgs);
			}
			case 544: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new PurchaseMenuScene(this, type, subType, sceneArgs, false);
			}
			case 545: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new AboutScene(this, type, subType, sceneArgs);
			}
			case 546: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new AboutScene2(this, type, subType, sceneArgs);
			}
			case 547: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new EulaScene(this, type, subType, sceneArgs);
			}
			case 548: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new SceneTitledText(this, type, subType, sceneArgs);
			}
			case 549: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new HelpMenuScene(this, type, subType, sceneArgs);
			}
			case 550: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new ScoreBoardScene(this, type, subType, sceneArgs);
			}
			case 551: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new OptionsScene(this, type, subType, sceneArgs);
			}
			case 552: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new AppExitScene(this, type, subType, sceneArgs);
			}
			case 553: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new StoryScene(this, type, subType, sceneArgs);
			}
			case 555: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new AdvertScene(this, type, subType, sceneArgs);
			}
			case 558: {
				SceneItemArgs itemArgs = (SceneItemArgs) args;
				return new SceneImage(this, type, subType, itemArgs);
			}
			case 559: {
				SceneItemArgs itemArgs = (SceneItemArgs) args;
				return new ImageTopBottomScene(this, type, subType, itemArgs);
			}
			case 561: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new BBoxOverlayScene(this, type, subType, sceneArgs);
			}
			case 562: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new TutorialMenuScene(this, type, subType, sceneArgs);
			}
			case 563: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new TutorialGameWorldScene(this, type, subType, sceneArgs);
			}
			case 564: {
				// The three splash cases accept any args. The descriptor methods replace args that
				// are not SceneItemArgs, so these cases never cast them.
				SceneItemArgs itemArgs = this.publisherSceneDescriptor(args);
				return new SceneImage(this, type, subType, itemArgs);
			}
			case 565: {
				SceneItemArgs itemArgs = this.developerSceneDescriptor(args);
				return new SceneImage(this, type, subType, itemArgs);
			}
			case 566: {
				SceneItemArgs itemArgs = this.titleSceneDescriptor(args);
				return new ImageTopBottomScene(this, type, subType, itemArgs);
			}
			case 567: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new GameModeScene(this, type, subType, sceneArgs);
			}
			case 568: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new MultiUserLobbyScene(this, type, subType, sceneArgs);
			}
			case 574: {
				SceneArgs sceneArgs = (SceneArgs) args;
				return new SceneTool(this, type, subType, sceneArgs);
			}
			case 575: {
				ItemContext itemContext = (ItemContext) args;
				return new ListView(this, type, subType, itemContext);
			}
			case 576: {
				ItemContext itemContext = (ItemContext) args;
				return new ToolbarPanel(this, type, subType, itemContext);
			}
			case 577: {
				ItemContext itemContext = (ItemContext) args;
				return new ScrollPanel(this, type, subType, itemContext);
			}
			case 578: {
				ItemContext itemContext = (ItemContext) args;
				return new GridPanel(this, type, subType, itemContext);
			}
			case 579: {
				ItemContext itemContext = (ItemContext) args;
				return new OptionList(this, type, subType, itemContext);
			}
			case 580: {
				ItemContext itemContext = (ItemContext) args;
				return new ChartPanel(this, type, subType, itemContext);
			}
			case 581: {
				ItemContext itemContext = (ItemContext) args;
				return new TreePanel(this, type, subType, itemContext);
			}
			case 582: {
				ItemContext itemContext = (ItemContext) args;
				return new FormPanel(this, type, subType, itemContext);
			}
			case 593: {
				Color color2 = this.getColor(2);
				Color color3 = this.getColor(3);
				Color color4 = this.getColor(4);
				Color color5 = this.getColor(5);
				return new StatusPanel(this, type, subType, 100, color2, color3, color4, color5);
			}
			case 594: {
				// Requires args to be a Box holding an Integer, and a layout registered for this
				// type and subtype. The row's children use listeners 0 and 1 of that layout.
				Box box = (Box) args;
				ChildrenRow row = new ChildrenRow(this, type, subType);
				container = row;
				result = container;
				ListenerGroup layout = this.findLayout(type, subType);
				content = row.createChildren(layout.getTexture(), layout.getListener(0), layout.getListener(1), null,
						(Integer) box.value);
				break;
			}
			case 597: {
				// Requires a layout for this type and subtype. The created children become content
				// for the shared setChild below.
				ProgressBarScene progressBar = new ProgressBarScene(this, type, subType);
				container = progressBar;
				result = container;
				ListenerGroup layout = this.findLayout(type, subType);
				content = progressBar.createChildren(layout.getTexture(), layout.getMetrics());
				break;
			}
			case 602: {
				// The layout is found through the target's own id and flags rather than this
				// call's type and subtype. When no layout matches, null is returned.
				TargetRef target = (Product) args;
				ListenerGroup layout = this.findLayout(target.getTargetId(), target.getTargetFlags());
				if (layout != null) {
					result = this.createSprite(layout.getTexture(), layout.getMetrics(), this.getAverageScale());
				}

				return result;
			}
			default:
				return super.createInstance(type, subType, args);
		}

		// Shared tail for the four container cases: the content built in the case becomes the
		// container's child.
		container.setChild(content);
		return result;
	}

	public void addAnimation(AnimationSpec spec) {
		// Appends in call order; repeated specs are kept, because nothing here checks for them.
		this.animations.add(spec);
	}

	/**
	 * Forgets the world of the previous game before a new one starts, so createChildSlot gives null
	 * until setHostMenu names the new world.
	 */
	public void prepareWorld() {
		this.hostMenu = null;
	}

	public void setHostMenu(GameManager menu) {
		// Enables createChildSlot for the new world until the next prepareWorld call.
		this.hostMenu = menu;
	}

	@Override
	protected void onInitialized() {
		super.onInitialized();
		// Each table becomes a draw list. The scene list gains a 511/0 pointer entry after its
		// table pairs only when the config allows more than zero pointers.
		DrawList sceneItems = new DrawList(sceneActionTable);
		DrawList overlayItems = new DrawList(overlayActionTable);
		if (this.getContext().getConfigs().getConfig().getInt("NUM_POINTERS_MAX") > 0) {
			sceneItems.add(511, 0);
		}

		// Slot 0 receives the scene list and slot 1 the overlay list.
		this.setOverlayItem(0, sceneItems);
		this.setOverlayItem(1, overlayItems);
	}

	@Override
	protected void configurePool(AppConfig config) {
		// The values below are written after the parent setup. Any key it also writes ends with
		// the value given here.
		super.configurePool(config);
		// Seven text colors written as signed ARGB ints.
		int[] textColors = new int[]{-12303292, -7829368, -3355444, -1, -256, -12303292,
								-12303292};
		config.putArray("colorTextDefault", textColors);
		// Both scroll bar arrays use 0 for the plain state and an opaque gray for the active
		// state.
		this.setScrollBarColors(config, 0, -12303292, 0, -3355444);
		config.putInt("activatingDuration", 100);
		config.putInt("deactivatingDuration", 0);
		config.putInt("scrollBarDeactivatingDuration", 1000);
		config.putInt("buttonActiveDuration", 0);
		config.putInt("sceneDividerTypeDefault", -1);
		config.putInt("sceneDividerSubTypeDefault", -1);
		config.putInt("sceneBGSubTypeOverlayDefault", 2);
		config.putInt("sceneBGSubTypeFullScreenDefault", 3);
		config.putBoolean("sceneOpenerNullAll", false);
		config.putInt("sceneOpenerSubTypeOverlayDefault", 5);
		config.putInt("sceneOpenerSubTypeFullScreenDefault", 3);
		// These durations feed developerSceneDescriptor, publisherSceneDescriptor and
		// titleSceneDescriptor.
		config.putInt("APP_DEVELOPER_SCENE_DURATION", 4000);
		config.putInt("APP_TITLE_SCENE_DURATION", 4000);
	}

	static {
		// Tag ids are computed from literal strings when the class loads.
		TAG_SBID = TagIds.tagId("sbid");
		TAG_SBAC = TagIds.tagId("sbac");
		TAG_SBDE = TagIds.tagId("sbde");
		TAG_SVID = TagIds.tagId("svid");
		TAG_SVAC = TagIds.tagId("svac");
		TAG_SVDE = TagIds.tagId("svde");
		TAG_BUID = TagIds.tagId("buid");
		TAG_BUAC = TagIds.tagId("buac");
		TAG_BUIF = TagIds.tagId("buif");
		TAG_BUAF = TagIds.tagId("buaf");
		TAG_BUAV = TagIds.tagId("buav");
		TAG_BUDV = TagIds.tagId("budv");
		TAG_BUUN = TagIds.tagId("buun");
		TAG_BUUF = TagIds.tagId("buuf");
		TAG_TITL = TagIds.tagId("titl");
		// Base specs must be assigned before their scaled copies, because scaledTo is called on
		// them. Both scaled copies target 256 by 256.
		SQUARE_FRAME = new FrameSpec(1.0F, 1.0F, 126.0F, 126.0F, 128.0F, 128.0F, 2, 2, 36);
		SQUARE_FRAME_SCALED = SQUARE_FRAME.scaledTo(256, 256);
		WIDE_FRAME = new FrameSpec(1.0F, 1.0F, 254.0F, 126.0F, 256.0F, 128.0F, 1, 2, 36);
		WIDE_FRAME_SCALED = WIDE_FRAME.scaledTo(256, 256);
		// The scene table holds nine pairs, read two ints at a time. Four of them are type 508
		// with subtypes 0, 4, 6 and 7, and one is the 503/2 background that comes last.
		sceneActionTable = new int[]{500, 0, 501, 0, 508, 0, 508, 4, 508, 6, 508, 7, 508, 65, 510, 0,
						503, 2};
		overlayActionTable = new int[]{503, 1};
		PUBLISHER_SCREEN_IMAGES = new String[]{"UI/PublisherScreen"};
		DEVELOPER_SCREEN_IMAGES = new String[]{"UI/DeveloperScreen"};
		TITLE_SCREEN_IMAGES = new String[]{"UI/TitleScreen", "UI/TitleScreenCenter", "UI/TitleScreenTop",
				"UI/TitleScreenBottom"};
	}
}
