/*
 * Base of the scene UI: a view context that derives layout scale from the screen size and builds
 * fonts, lists, padded and spaced layouts, widgets and overlay lists. It also writes the default
 * configuration those builders read. Most builders read pool values such as list direction and
 * gaps, scale them per axis by scaleX or scaleY, and pass them to createObjectWith or createNode.
 * updateScreenSize must run before scaled values mean anything, since scaleX and scaleY start at
 * zero. Subclasses supply createItem and may override onInitialized.
 */
package ui.scene;

import app.game.GameApp;
import app.game.GameContext;
import app.geometry.BoundingBox;
import app.geom.Transform;
import app.graphics.Anchors;
import app.graphics.Entity;
import app.graphics.Layer;
import app.graphics.Pixels;
import app.graphics.Surface;
import app.graphics.ViewContext;
import app.resource.ResourceSlot;
import app.resource.ResultHandler;
import app.scene3.Container;
import app.scene3.SceneNode;
import app.ui.layout.InsetLayout;
import app.ui.layout.ScrollableRowLayout;
import app.view.SceneViewport;
import app.vecmath.Vector3;
import text.DefaultFont;
import app.content.ImageResource;
import text.TextLiteral;
import app.config.AppConfig;
import app.draw.DrawList;
import font.render.Color;
import font.render.Glyph;
import gui.element.TextElement;
import gui.element.TextLabel;
import app.touch.Touchable;
import style.RootStyle;

public abstract class SceneController extends ViewContext implements ResultHandler, SceneViewport {

	/**
	 * Two overlay lists, indexed 0 and 1 by setOverlayItem and getOverlayItem.
	 */
	private static final int NUM_OVERLAY_ITEMS = 2;
	
	private int baseWidth;
	private int baseHeight;
	
	private float scaleX;
	private float scaleY;
	private float uiScale;

	/**
	 * A node exempt from releaseElement; only clearCachedList, which disposal also calls, destroys
	 * it.
	 */
	private SceneNode cachedList;
	
	private DrawList[] overlayItems;
	
	private int screenWidth;
	private int screenHeight;

	public SceneController(GameContext context, Entity entity, Surface behavior, int baseWidth, int baseHeight) {
		super(context, entity, behavior);
		
		// Allocated first during construction; the slots stay null until setOverlayItem fills
		// them.
		overlayItems = new DrawList[NUM_OVERLAY_ITEMS];

		setBaseSize(baseWidth, baseHeight);

		behavior.setBackgroundColor(getPool().getInt("colorBackgroundDefault"));

		// Fonts are built before initialize, which then calls the onInitialized hook.
		initFonts();

		initialize();
	}

	private final void initOverlayItem(int srcIndex, DrawList newItem) {

		int newCapacity = newItem.size();

		// The first figure follows the source's size and the second is at least 8: 3 items give
		// (3, 8), and 20 give (20, 20).
		overlayItems[srcIndex] = new DrawList(newCapacity, Math.max(newCapacity, 8));
		overlayItems[srcIndex].addAll(newItem);
	}

	protected static Vector3 readVector3(AppConfig config, String key) {
		float[] array = (float[])config.get(key);
		// An empty array, which putVectorProperty writes for null, gives null; otherwise at least
		// three entries are needed.
		if (array.length > 0) {
			return new Vector3(array[0], array[1], array[2]);
		}
		return null;
	}

	private Color createAndRegister(int fontId) {
		Color font = createFontStyle(fontId);
		registerFont(fontId, font);
		return font;
	}

	public final Layer getTheme() {
		return getContext().getRenderer().getSurface();
	}

	public final AnimatedView createElement(int tag, DefaultFont resource, Color color) {
		return createElementByType(tag, new ViewParams(resource, color));
	}

	public AnimatedView createElementByType(int tag, ViewParams params) {

		// 508 is the tag this controller uses for every AnimatedView it builds.
		return (AnimatedView)createObjectWith(508, tag, params);
	}

	@Override
	public void handleResult(ResourceSlot slot, int index, Object value) {
		// do nothing by default
	}

	public abstract AnimatedView createItem(int textId, Color font, Touchable touchListener);

	public final SceneNode createList(int params) {

		int direction = getPool().getInt("listDirectionDefault");
		// The gap is read at index direction and scaled by that axis's scale factor.
		float elementGap = getScaledProperty("listElementGapIdeal", direction);

		return createListView(params, direction, elementGap);
	}

	public SceneNode createListView(int params, int direction, float elementGap) {
		ScrollableRowLayout node = (ScrollableRowLayout) createNode(23);
		// A list of params items, growing past them.
		node.setLayer(params, true);

		node.configureSimple(direction, elementGap, 36);
		return node;
	}

	public final SceneNode createEdgeGapped(int flags, int direction) {
		
		// Index 0 reads the X figure and index 1 the Y figure, each scaled by its own axis; min
		// values pad left and top, and max values pad right and bottom.
		float leftGap = getScaledProperty("listEdgeGapIdealMin", 0);
		float topGap = getScaledProperty("listEdgeGapIdealMin", 1);

		float rightGap = getScaledProperty("listEdgeGapIdealMax", 0);
		float bottomGap = getScaledProperty("listEdgeGapIdealMax", 1);
		
		return createPaddedView(flags, direction, leftGap, topGap, rightGap, bottomGap);
	}

	@Override
	protected void onDispose() {
		super.onDispose();
		clearCachedList();
	}

	public SceneNode createPaddedView(int tag, int direction, float left, float top, float right, float bottom) {

		InsetLayout node = (InsetLayout)createNode(26, tag);
		node.setInsets2D(left, top, right, bottom);
		node.setLayer(direction, true);
		return node;
	}

	public SceneNode createGroupedView(Container[] container, int direction) {
		
		// The outer padded node holds a list, which is also written into container[0], so the
		// array needs at least one slot; the direction argument becomes the list's params.
		SceneNode node = createEdgeGapped(1, 1);
		
		SceneNode list = createList(direction);
		node.addChild(list);
		
		container[0] = list;
		
		return node;
	}
	
	public final BasicView createFrameItem(int tag, int params, int direction) {
		return (BasicView)createObjectWith(tag, params, new Integer(direction));
	} 

	public final BasicView createItemFrame(int tag, int params) {
		
		int flags = getPool().getInt("itemFrameFlags");
		// Clears bit 0x800000 from the pool flags; the default 8388608 is exactly that bit, so it
		// gives 0.
		flags &= ~0x800000;
		
		// The created object must be a PagerView or the cast throws.
		return (PagerView)createFrameItem(tag, params, flags);
	}

	public final DecoratedView createSpacedLayout(int tag, int params, int direction) {
		float elementGap = getScaledProperty("listElementGapIdeal", direction);
		return createSizedLayout(tag, params, direction, elementGap);
	} 

	public final DecoratedView createSizedLayout(int tag, int params, int direction, float factor) {
		return createLayoutWithParams(tag, new Metrics(params, direction, factor));
	}

	public final DecoratedView createLayoutWithParams(int tag, Metrics flags) {

		// 506 is the tag used for every DecoratedView built here.
		return (DecoratedView)createObjectWith(506, tag, flags);
	}

	public final DecoratedView createDefaultLayout() {

		int verticalDirection = getPool().getInt("listDirectionDefault");
		return createLayoutWithDirection(verticalDirection);
	}

	public final DecoratedView createLayoutWithDirection(int verticalDirection) {
		return createSpacedLayout(0, 0, verticalDirection);
	}

	public final SceneBase createWidget(int tag, int params, SceneArgs args) {
		return createWidgetWithOption(tag, params, args, false);
	}

	public final SceneBase createWidgetWithOption(int tag, int params, SceneArgs args, boolean state) {

		SceneBase node;

		// With state true a shared instance comes from createShared, otherwise a new one is built;
		// either way, a non-null node gets runOnStart before it is returned.
		if (state) {
			node = (SceneBase)createShared(tag, params, args);
		} else {
			node = (SceneBase)createObjectWith(tag, params, args);
		}
		
		if (node != null) {
			node.runOnStart();
		}
		
		return node;
	}
	
	protected void onWidgetCreated(SceneBase node) {
		// nothing to do
	}

	protected void setBaseSize(int baseWidth, int baseHeight) {
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
	}

	protected void setCachedList(SceneNode node) {
		cachedList = node;
	}

	protected void putBoxProperty(AppConfig config, String key, BoundingBox bbox) {
		config.put(key, bbox);
	}

	protected final void putVectorProperty(AppConfig config, String key, Vector3 v3) {
		if (v3 == null) {
			config.put(key, new float[] { });
		} else {
			config.put(key, new float[] { v3.x, v3.y, v3.z });
		}
	}

	public void updateScreenSize(int width, int height) {

		screenWidth = width;
		screenHeight = height;
		
		// An unset base size takes the first screen size, so the scale then depends only on the
		// coverage box.
		if (baseWidth == 0 || baseHeight == 0) {
			setBaseSize(width, height);
		}

		BoundingBox boundingBox = getBoxProperty("sceneOverlayControllerBBoxCoverage");
		// Example: a base of 800x480, a screen of 1600x960 and a coverage box of extent 1 on both
		// axes give scaleX and scaleY of 2.
		scaleX = ((float)width / (float)baseWidth) * boundingBox.extentX();
		scaleY = ((float)height / (float)baseHeight) * boundingBox.extentY();

		// uiScale ignores the base size and uses 800x480 as its reference: 1600x960 gives (2 + 2)
		// / 2 = 2.
		uiScale = (((float)width / 800f) + ((float)height / 480f)) / 2f;
	}

	public void applyElementTransform(SceneNode node, float scale, int flags) {
		node.reset();

		// Example: scale 2, the default world scale 1, and flags bit 1 set with an average scale
		// of 1.5 give 3.
		float uiScale = scale * getMainWorldScale();

		if ((flags & 1) != 0) {
			uiScale *= getAverageScale();
		}

		BoundingBox bounds = node.getShape();

		Transform mat = node.prepareMatrix();
		mat.reset();

		// Bit 2 leaves Z unscaled and shifts the element along Z by its bounds' center Z.
		boolean shouldNormalize = (flags & 2) != 0;
		float scaleZ = shouldNormalize ? 1f : uiScale;
		mat.scaleBy(1, uiScale, uiScale, scaleZ);

		float yaw = getPool().getFloat("mainWorldElementToUIYaw");
		mat.setRotationAxis(1, 0f, 3.1415927f, yaw);

		if (shouldNormalize) {
			mat.translate(1, 0f, 0f, bounds.getCenterZ() * scaleZ);
		}
	}
	
	protected final void setOverlayItem(int index, DrawList item) {

		// The first call makes a new list from item; later calls overwrite the existing list's
		// contents, so references obtained from getOverlayItem stay the same object.
		DrawList oldItem = overlayItems[index];
		
		if (oldItem == null) {
			initOverlayItem(index, item);
		} else {
			oldItem.setAll(item);
		}
	}

	public void releaseElement(SceneNode node) {
		// The cached list is kept alive; every other node is destroyed.
		if (node == cachedList) {
			// keep
		} else {
			node.destroy();
		}
	}

	protected Color createFontStyle(int index) {

		// Fonts 1, 3 and 5 derive from font 0 and font 4 from font 2, so fonts 0 and 2 must be
		// registered first; unlisted indices give null.
		switch (index) {
			case 0:
				return createFont(160, 4, 1);
			case 1:
				return getFontManager().derive(getFont(0), 3);
			case 2: {
				int baseFontFlags = getPool().getInt("fontFaceStyleFlagsText");
				int titleFontFlags = getPool().getInt("fontFaceStyleFlagsTitle");
				// With the default flags 96 and 160 the two differ, so font 2 is a new font rather
				// than a derivation of font 0.
				if (baseFontFlags != titleFontFlags) {
					return createFont(baseFontFlags, 2, 1);
				}
				return getFontManager().derive(getFont(0), 2);
			}
			case 3:
				return getFontManager().derive(getFont(0), 2);
			case 4:
				return getFontManager().derive(getFont(2), 1);
			case 5:
				return getFontManager().derive(getFont(0), 1);
			case 11: {
				int flags = getPool().getInt("fontFaceStyleFlagsText");
				Color font = createFont(flags, 2, 1);
				// Font 11 is built fresh and marked as not cached.
				font.setCached(false);
				return font;
			}
			default:
				return null;
		}
	}

	public final Color createStyledFont(Glyph base, int height, float padding) {
		return createStyledFontWithFlags(base, height, padding, 0);
	}

	public Color createStyledFontWithFlags(Glyph base, int height, float padding, int flags) {
		return getFontManager().createFlaggedFont(base, height, padding, flags);
	}

	public SceneNode createHiddenElement() {
		SceneNode node = createEmptyNode(1);
		node.addFlags(2, 128);
		// It holds a counter's content (ScoreCounter.appendChild), so it gets a child list.
		node.setLayer(1, true);
		return node;
	}

	public final ImageResource createDrawable(int resourceId) {
		ImageResource handler = new ImageResource(getStrings(), resourceId);
		return handler;
	}
	
	public final TextLiteral createTextDrawable(String text) {
		TextLiteral handler = new TextLiteral(text);
		return handler;
	}

	public void clearCachedList() {

		if (cachedList != null) {
			SceneNode node = cachedList;
			// The field is cleared before destroy, so getCachedList already returns null while the
			// node is being destroyed.
			setCachedList(null);
			node.destroy();
		}
	}

	public final float getAverageScale() {
		return (scaleX + scaleY) / 2f;
	}

	public final float getScaleFor(int axis) {
		// Axis 0 is X, axis 1 is Y, and any other value gives the mean of both.
		if (axis == 0) {
			return scaleX;
		} else if (axis == 1) {
			return scaleY;
		}
		return getAverageScale();
	}

	public final float getBaseSize(int axis) {
		return axis == 0 ? baseWidth : baseHeight;
	}

	public final float getMainWorldScale() {
		return getPool().getFloat("mainWorldElementToUIScale");
	}

	protected SceneNode getCachedList() {
		return cachedList;
	}

	@Override
	protected void initialize() {
		super.initialize();
		onInitialized();
	}

	public final float getUiScale() {
		return uiScale;
	}

	public BoundingBox getBoxProperty(String key) {
		return (BoundingBox)getPool().get(key);
	}

	public final float getScaledProperty(String key, int direction) {
		// Example: a stored value of 10 at index 1 with scaleY 1.5 gives 15.
		return getPool().getFloatAt(key, direction) * getScaleFor(direction);
	}

	@Override
	protected Object createInstance(int tag, int params, Object args) {

		Object element;

		switch (tag) {
		
		case 112:
			
			// Text labels (tag 112) get the pool's default text color after normal creation.
			TextElement node = (TextLabel)super.createInstance(tag, params, args);
			node.setColor(0, getPool().getInt("colorTextDefault"));
			
			element = node;
			break;
		
		case 515:

			TextElement element2 = createText(520);
			element2.setColor(0, Pixels.setChannel(0xff000000, 0, 255));
			
			element = element2;
			break;
		
		case 513:
			element = new PlainElement(this, tag, params);
			break;
		case 514:
			element = new ScaledElement(this, tag, params);
			break;
		case 523: {
			// Transitions return at once: params 1 to 4 give slide transitions with modes 2, 0, 1
			// and 3, params 5 gives a scale transition, and anything else a StateListener.
			switch (params) {
			case 1:
				return new SlideTransition().setMode(2);
			case 2:
				return new SlideTransition().setMode(0);
			case 3:
				return new SlideTransition().setMode(1);
			case 4:
				return new SlideTransition().setMode(3);
			case 5:
				return new ScaleTransition();
			}
			return new StateListener();
		}
		default:
			return super.createInstance(tag, params, args);
		}
		
		return element;
	}

	public final DrawList getOverlayItem(int index) {
		return overlayItems[index];
	}

	public final RootStyle getRootStyle() {
		return getStyle();
	}

	/**
	 * The style of the interface: compact while the app runs on a small screen.
	 */
	protected RootStyle getStyle() {
		GameApp app = getContext().getApp();
		// A new RootStyle is built on every call; a missing app counts as not compact.
		return new RootStyle(app != null && app.isCompactMode());
	}
	
	public final float getScreenSize(int axis) {
		if (axis == 0) {
			return screenWidth;
		}
		return screenHeight;
	}

	protected void initFonts() {
		// Order matters: font 0 comes before 1, 3 and 5, and font 2 before 4, because those derive
		// from the earlier fonts.
		createAndRegister(0);
		createAndRegister(1);
		createAndRegister(3);
		createAndRegister(5);
		createAndRegister(2);
		createAndRegister(4);

		// Ids 7 to 10 are aliases: 7 is font 1, 8 is font 3, and 9 and 10 both reuse font 7, which
		// is font 1.
		registerFont(7, getFont(1));
		registerFont(8, getFont(3));
		registerFont(9, getFont(7));
		registerFont(10, getFont(7));

		createAndRegister(11);
	}

	protected final void putDefaultVector(AppConfig config, String key) {
		putVectorProperty(config, key, Anchors.forFlags(9));
	}

	protected void onInitialized() {
		// nothing to do
	}

	@Override
	protected void configurePool(AppConfig config) {
		super.configurePool(config);

		config.putInt("colorBackgroundDefault", 0xff000044);
		config.putInt("colorTextDefault", 0xffffffff);
		config.putInt("colorTextTitleMinor", 0xffffffff);
		config.putInt("colorTextTitleTitle", 0xffffffff);
		config.putInt("colorTextTitleLabel", 0xffffffff);

		config.putInt("fontFaceStyleFlagsText", 96);
		config.putInt("fontFaceStyleFlagsTitle", 160);
		config.putInt("itemFrameFlags", 8388608);
		
		config.putInt("listDirectionDefault", 1);

		putDefaultVector(config, "listElementGapIdeal");
		putDefaultVector(config, "listEdgeGapIdealMin");
		putDefaultVector(config, "listEdgeGapIdealMax");

		putDefaultVector(config, "buttonGroupEdgeGapIdeal");
		putDefaultVector(config, "buttonGroupSceneMainEdgeGapIdeal");
		config.putFloat("buttonGroupGapIdeal", 0f);
		
		putVectorProperty(config, "buttonGroupAnchorIdealPositive", Anchors.forFlags(18));
		putVectorProperty(config, "buttonGroupAnchorIdealNegative", Anchors.forFlags(17));
		putVectorProperty(config, "buttonGroupLineAnchorIdealPositive", Anchors.forFlags(34));
		putVectorProperty(config, "buttonGroupLineAnchorIdealNegative", Anchors.forFlags(33));

		config.putBoolean("singleSceneScreensNested", true);
		
		BoundingBox unitBox = BoundingBox.createUnit();
		putBoxProperty(config, "sceneOverlayBBoxMedium", BoundingBox.copyOf(unitBox));
		putBoxProperty(config, "sceneOverlayBBoxLarge", BoundingBox.copyOf(unitBox));
		putBoxProperty(config, "sceneOverlayBBoxMax", BoundingBox.copyOf(unitBox));
		putBoxProperty(config, "sceneOverlayBBoxEditor", new BoundingBox(0f, 0f, 0f, 1f, 0.925f, 1f));
		putBoxProperty(config, "sceneOverlayBBoxCoverage", BoundingBox.copyOf(unitBox));
		putBoxProperty(config, "sceneOverlayBBoxCoverageEditor", new BoundingBox(0.01f, 0.05f, 0f, 0.99f, 1f, 1f));
		
		config.putInt("sceneOverlayBBoxDir", -1);
		config.putBoolean("sceneOverlayBBoxFullEnabled", true);
		
		BoundingBox value;
		
		// In compact style the controller coverage box is built from 0.25, 0.3, 0.75 and 0.7,
		// otherwise it is the unit box; updateScreenSize multiplies the scale by its extents.
		if (getStyle().isCompact()) {
			value = new BoundingBox(0.25f, 0.3f, 0.75f, 0.7f);
		} else {
			value = BoundingBox.createUnit();
		}
		
		putBoxProperty(config, "sceneOverlayControllerBBoxCoverage", value);
		
		config.putBoolean("sceneBackgroundFullCoverageDefault", false);
		config.putBoolean("sceneTitleSplitLinesEnabledDefault", true);

		config.putFloat("mainWorldElementToUIScale", 1f);
		config.putFloat("mainWorldElementToUIYaw", 3.1415927f);
	}

	public final AnimatedView createDefaultElement(int tag) {
		return createElementByType(tag, new ViewParams());
	}

	public final AnimatedView createElementWithSize(int tag, int resourceId, Color font) {
		return createElement(tag, new ImageResource(getStrings(), resourceId), font);
	}
}
