/*
 * Scene with two child slots: slot 0 holds the primary child, and slot 1 holds a pager (the
 * secondary layer) whose pending child carries the content. When property-3 bit 0x2 is set,
 * onLayoutFinished builds the content node, the menu pager and the subclass's createContent2
 * result, then attaches overlays and style effects. Child-list calls such as addChild, childCount
 * and indexOf are forwarded to the pending child of the pager that createOverlay looks up below
 * that content. applyFilter fits bounds to the enter bounds and the primary child's aspect, render
 * draws both slots, and applyTransform adds a centred, scaled transform in the 3D pass.
 */
package app.scene;

import app.config.AppConfig;
import app.draw.DrawList;
import app.game.AppContext;
import app.game.GameScene;
import app.geom.MatrixStack;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.geometry.Rect2D;
import app.graphics.DrawContext;
import app.graphics.NodeRenderer;
import app.graphics.Orientation;
import app.graphics.Pixels;
import app.graphics.RenderSource;
import app.graphics.SourceProvider;
import app.math.MathUtil;
import app.render.ProjectionModel;
import app.render.RenderElement;
import app.render.Renderer3D;
import app.render.SurfaceRenderer;
import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import text.DefaultFont;
import app.ui.layout.BoundsLayout;
import font.render.Color;
import font.render.FontSink;
import gui.element.AspectInfo;
import gui.element.ShapedElement;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.SceneController;
import ui.scene.WidgetPredicate;

public class OverlayScene extends SceneBase implements WidgetPredicate {
	protected static int defaultTextColor = Pixels.argb(144, 155, 163, 255);
	protected static int highlightColor = 0xFF00FF00;
	/**
	 * Shared by all instances; every constructor merges it into layer 0.
	 */
	private static final DrawList defaultLayout = new DrawList(new int[] {
			508, 22 });

	private DefaultFont overlayStyle = DefaultFont.DEFAULT;
	/**
	 * Seeded from the pool flag sceneTitleSplitLinesEnabledDefault. setOverlayStyle reuses it, and
	 * updateOverlayEffects passes it to a FontSink content's setActive.
	 */
	private boolean titleSplitLinesEnabled;
	/**
	 * Last outBox1 recorded by applyFilter while enter bounds exist; it is created on first need
	 * and reused while the shape stays equal to the incoming box.
	 */
	private BoundingBox clipBounds;
	/**
	 * Set by attachPrimaryOverlay only for scenes with enter bounds, while secondaryOverlay is set
	 * by createOverlayLayerFor only for full-screen ones; canAttachChild checks against both.
	 */
	private AnimatedView primaryOverlay;
	private AnimatedView secondaryOverlay;
	/**
	 * Created in onStart; onShown may install it as the panel's root sprite.
	 */
	private SceneBase contentScene;
	
	public OverlayScene(HomeScene gameContext, int context1, int context2, SceneArgs args) {
		super (gameContext, context1, context2, args);
		this.setProperty(2, 0x100);
		this.setProperty(3, 0x180002E);
		this.setLayer(2, false);
		ui.scene2.SceneNode panel = this.getController();
		// When there is no controller, the panel setup is skipped, but the layer merge and the
		// flag read still run.
		if (panel != null) {
			panel.setRenderFlags(0x7BFF);
			panel.clearState();
			panel.setPinned(true);
			panel.ensureChildren();
		}
		this.mergeLayer(0, defaultLayout);
		this.titleSplitLinesEnabled = gameContext.getPool().isEnabled("sceneTitleSplitLinesEnabledDefault");
	}
	
	/**
	 * Prefers a non-null source from a SourceProvider child and otherwise falls back to the game's
	 * source; a null child fails instanceof and gets the game's source.
	 */
	private RenderSource resolveRenderer(SceneNode child) {
		RenderSource renderer = this.getGame().getRenderSource();
		if (child instanceof SourceProvider) {
			RenderSource rend2 = ((SourceProvider) child).getRenderSource();
			if (rend2 != null) {
				return rend2;
			}
		}
		return renderer;
	}
	
	/**
	 * True only for children that both render themselves and provide a source; render draws these
	 * through drawDirect. A null child yields false.
	 */
	private boolean isFilterable(SceneNode child) {
		return (child instanceof NodeRenderer) &&
				(child instanceof SourceProvider);
	}
	
	/**
	 * Starts from the renderer's computed flags, then forces bit 2 on when property-3 bit 0x400000
	 * is set, clears bit 4 unless 0x800000 is set, and clears bit 8 unless 0x1000000 is set.
	 * Example: computed 0xF with only 0x800000 set gives 0x7.
	 */
	private void drawWithRenderer(DrawContext context, Transform coord,
			int alpha, RenderSource renderer, SceneNode child) {
	    int flags = renderer.computeFlags(false);
  	
    	boolean layered = this.hasFlag(3, 0x400000);
    	boolean blending = this.hasFlag(3, 0x800000);
    	boolean clipped = this.hasFlag(3, 0x1000000);
    	if (layered) 
    		flags |= 2;
    	if (!blending) 
    		flags &= ~4;
    	if (!clipped)
	    	flags &= ~8;
    	renderer.drawWith(context, child, alpha, flags);
    }
	
	private void drawDirect(DrawContext context, Transform coord, int alpha,
			SceneNode child) {
		((NodeRenderer) child).renderTo(context, coord, alpha);
	}
	
	@Override protected void onLayoutFinished() {
		super.onLayoutFinished();
		// Slot 0 is refilled from findSceneNode on every layout finish, even when bit 0x2 is
		// clear.
		this.setPrimaryChild(this.findSceneNode());
		// The order matters. The pager must sit in slot 1 before setSecondaryChild reads its
		// pending child, and before attachPrimaryOverlay reads its first item. createContent2 may
		// return null, which is then inserted as an empty entry.
		if (this.hasFlag(3, 0x2)) {
			SceneNode pending2 = this.createSceneContent();
			PagerView pending = this.createMenuLayer();
			pending.setProperty(2, 0x10);
			pending.setPendingChild(pending2);
			this.insertChild(1, pending);
			SceneNode top = this.createContent2();
			this.setSecondaryChild(top);
			this.attachPrimaryOverlay(this.getSecondaryLayer().getFirstItem());
			this.updateOverlayEffects();
		}
	}	
	
	protected final SceneBase getContentScene() {
		return this.contentScene;
	}
	
	/**
	 * When the base class refuses, a refused child that is one of the two overlays is handled as a
	 * back press, unless a transition is running; in every other case the base result stands.
	 */
	@Override protected boolean canAttachChild(SceneNode child) {
		boolean canAttach = super.canAttachChild(child);
		if (!canAttach) {
		    AnimatedView o1 = this.getPrimaryOverlay();
		    if (child == o1 || ((child == (o1 =
		    		this.getSecondaryOverlay())))) {
		    	if (!this.isTransitioning()) {
		    		return this.handleBackKey();
		    	}
			}
		}
		return canAttach;
	}
	
	public final DefaultFont getOverlayStyle() {
		return this.overlayStyle;
	}
	
	/**
	 * Returns the projection only when the game's render source is a RenderElement; otherwise it
	 * returns null.
	 */
	protected ProjectionModel getFilter() {
		RenderSource render = this.getGame().getRenderSource();
		return render instanceof RenderElement ? 
				((RenderElement) render).getProjection() : null;
	}
	
	public SceneNode getSecondaryChild() {
		return this.getChildAt(1);
	}
	
	/**
	 * Slot 0 is emptied and returned to the game through releaseElement, while slot 1 is released
	 * but stays in its slot.
	 */
	@Override protected void onDetached() {
		super.onDetached();
		SceneNode pending = this.getPrimaryChild();
		if (pending != null) {
			this.setPrimaryChild((SceneNode)null);
			this.getGame().releaseElement(pending);
		}
		SceneNode active = this.getSecondaryChild();
		if (active != null) {
			active.release();
		}
	}
	
	/**
	 * True exactly when enter bounds exist, since isFullScreen is their null check.
	 */
	protected boolean hasParent() {
		return !this.isFullScreen();
	}
	
	/**
	 * Follows secondary layer, then its pending child, then that child's first child; it returns
	 * null when the layer or the pending child is missing.
	 */
	@Override
    public final SceneNode createContent() {
		PagerView pager = this.getSecondaryLayer();
		if (pager != null) {
			SceneNode pending = pager.getPendingChild();
			if (pending != null) {
				return pending.getChildAt(0);
			}
		}
		return null;
    }

	/**
	 * With enter bounds, an unchanged shape makes the remembered clipBounds the input, and a
	 * changed shape copies outBox1 into clipBounds for the next call. Without enter bounds,
	 * outBox1 passes straight through and fitBoundsToTarget just copies it.
	 */
	@Override protected BoundingBox applyFilter(BoundingBox outBox1, BoundingBox outBox2) {
		BoundingBox bounds2 = outBox1;
		BoundingBox fromBox = this.getEnterBounds();
		if (fromBox != null) {
			BoundingBox bounds1 = this.getShape();
			if (bounds1 != null && bounds1.sameBounds(outBox1)) {
				// Unchanged bounds: reuse the last remembered box
				bounds2 = this.clipBounds;
				if (bounds2 == null) {
					bounds2 = outBox1;
				}
			} else {
				if (this.clipBounds == null) {
					this.clipBounds = new BoundingBox();
				}
				this.clipBounds.copyFrom(outBox1);
			}
		}
		return this.fitBoundsToTarget(bounds2, outBox2,
				fromBox, this.getTargetLayer(), this.isLocked());		
	}
	
	/**
	 * When this scene is the panel's active sprite, the panel's action 1 decides the result;
	 * otherwise the scene requests its finish and reports the key as handled.
	 */
	protected boolean handleBackKey() {
		GameScene scene = this.getScenePanel();
		if (scene.getActiveSprite() == this) {
			return scene.tryAction(1);
		} else {
			this.requestFinish();
			return true;
		}
	}

	protected final void refreshOverlay() {
		PagerView pager = this.getSecondaryLayer();
		this.updateOverlayLayer(pager);
	}
	
	/**
	 * Returns null when createContent finds nothing; a found node that is not a PagerView throws
	 * ClassCastException.
	 */
	@Override
	public final PagerView createOverlay() {
		SceneNode child2 = this.createContent();
		return child2 != null ? (PagerView) DirtyFlags.
				find(child2, 512, -2) : null;
	}

	protected void updateOverlayLayer(PagerView overlay) {
		if (overlay != null) {
			overlay.refreshContent();
		}
	}

	public final void showMediumBBox() {
		this.showBBoxCoverage("sceneOverlayBBoxMedium");
	}
	
	public final void showBBoxCoverage(String propId) {
		this.drawBBoxOverlay(propId, "sceneOverlayBBoxCoverage");
	}
	
	/**
	 * A unit box from propId is applied only when sceneOverlayBBoxFullEnabled is on, and otherwise
	 * the method returns before touching any bounds. When the context is ready, the applied box is
	 * a lerp between the property box and the controller coverage box. Hover bounds are set from
	 * hoverPropId only when the method does not return early.
	 */
	public void drawBBoxOverlay(String propId, String hoverPropId) {
		HomeScene gameContext = (HomeScene) this.getGame();
		AppConfig config = gameContext.getPool();
		BoundingBox targetBox = gameContext.getBoxProperty(propId);
		if (targetBox.isUnit()) {
			if (!config.isEnabled("sceneOverlayBBoxFullEnabled")) {
				return;
			}
		}
		if (this.getContext().isReady()) {
			BoundingBox bbox4 = new BoundingBox();
			BoundingBox bbox5 = new BoundingBox(gameContext.getBoxProperty("sceneOverlayControllerBBoxCoverage")); 
			bbox4.setLerpBetween(targetBox, bbox5);
			targetBox = bbox4;
		}
		this.setBounds(targetBox, config.getInt("sceneOverlayBBoxDir"));
		BoundingBox hoverBox = gameContext.getBoxProperty(hoverPropId);
		this.setHoverBounds(hoverBox);
	}
	
    /**
     * onDetached passes null here to empty slot 0.
     */
    public void setPrimaryChild(SceneNode node) {
    	this.insertChild(0, node);
    }

	/**
	 * Replaces a leading "Scene" with "Scn" and cuts at the first "UIJ": "SceneMenuUIJ2" becomes
	 * "ScnMenuUIJ2" and then "ScnMenu".
	 */
	protected void setAbbreviatedTitle(String name) {
		if (name.startsWith("Scene")) {
			name = "Scn" + name.substring(5);
		}
		int ofs = name.indexOf("UIJ");
		this.setName(ofs != -1 ? name.substring(0, ofs) : name);
    }

	/**
	 * Needs the secondary layer and its pending child to exist, which is the case after
	 * onLayoutFinished; otherwise a NullPointerException follows. The node goes into slot 0 of
	 * that pending child, and the overlay pager is then refreshed.
	 */
	public void setSecondaryChild(SceneNode node) {
		PagerView container= this.getSecondaryLayer();
		SceneNode prev =  container.getPendingChild();
		if (node != null) {
			node.setProperty(2, 0x10);
		}
		prev.insertChild(0, node);
		PagerView pager = this.createOverlay();
		this.updateOverlayLayer(pager);
	}
	
	/**
	 * Sets the same view rect on each present child's render source, with values truncated to int:
	 * minX 10.7 and extentX 99.9 give x 10 and width 99. When both children resolve to the game's
	 * source, it is set twice.
	 */
	@Override
	public void setContentBounds(BoundingBox bbox) {
		SceneNode primaryRenderer = this.getPrimaryChild();
		SceneNode secondaryRenderer = this.getSecondaryChild();
		RenderSource layout1 = null;
		if (primaryRenderer != null) {
			layout1 = this.resolveRenderer(primaryRenderer);
		    layout1.setViewRect((int)(bbox.minX), (int)(bbox.minY),
			    	(int)(bbox.extentX()),	(int)(bbox.extentY()));
		}
		if (secondaryRenderer != null) {
			layout1 = this.resolveRenderer(secondaryRenderer);
		    layout1.setViewRect((int)(bbox.minX), (int)(bbox.minY),
			    	(int)(bbox.extentX()),	(int)(bbox.extentY()));
		}
	}	
		
	/**
	 * Changes the style but keeps the current split-lines setting.
	 */
	public final void setOverlayStyle(DefaultFont style) {
		boolean enabled = this.titleSplitLinesEnabled;
		this.applyOverlayStyle(style, enabled);
	}
	
	public void applyOverlayStyle(DefaultFont style,
			boolean titleSplitLinesEnabled) {
		this.overlayStyle = style;
		this.setTitleSplitLinesEnabled(titleSplitLinesEnabled);
		this.updateOverlayEffects();
	}
	
	public void setTitleSplitLinesEnabled(boolean enabled) {
		this.titleSplitLinesEnabled = enabled;
	}
	
	/**
	 * Runs only with property-3 bit 0x8. The style is bound to the overlay pager only when the
	 * pager has no binding yet, so a later style change leaves an existing binding in place. The
	 * footer colour and the split-lines flag are pushed to the content whenever it is a FontSink.
	 */
	protected void updateOverlayEffects() {
		if (this.hasFlag(3, 0x8)) {
			PagerView overlay = this.createOverlay();
			if (overlay != null) {
		    	if (overlay.getBinding() == null) {
		    		overlay.setBinding(this.overlayStyle);
		    	}
		    	SceneNode content = overlay.getContent();
				if (content instanceof FontSink) {
					FontSink sink = (FontSink) content;
					Color color2 = this.createFooterDecor();
					sink.attachTo(color2);
					sink.setActive(this.titleSplitLinesEnabled);
				}
	    	}
		}
	}
	
	/**
	 * getSceneChild is null when no overlay pager is found, so these forwarding calls throw
	 * NullPointerException until layout has built the pager.
	 */
	@Override public void addChild(SceneNode child) {
		SceneNode children = this.getSceneChild();
		children.addChild(child);
	}

	@Override public void refreshBounds() {
		SceneNode children = this.getSceneChild();
		children.refreshBounds();
	}

	@Override public void appendChild(SceneNode child) {
		SceneNode children = this.getSceneChild();
		children.appendChild(child);
	}

	@Override public int childCount() {
		SceneNode children = this.getSceneChild();
		return children.childCount();
	}

	@Override public int indexOf(SceneNode child) {
		SceneNode children = this.getSceneChild();
		return children.indexOf(child);
	}

	public final AnimatedView createOverlayLayer(PagerView content) {
		return this.createOverlayLayerWithId(content, 1650549611);
    }
	
	public final AnimatedView createOverlayLayerWithId(PagerView content,
			int assetId) {
		return this.createOverlayLayerFor(content, 7, assetId);
    }

	@Override
	public SceneNode childAt(int n) {
		return this.getSceneChild().childAt(n);
	}
	
	@Override
	public boolean isFullScreen() {
		return this.getEnterBounds() == null;
	}

	/**
	 * Creates the box only when property-3 bit 0x4 is set and the scene is full-screen. It
	 * registers the box as a trigger of content and stores it as secondaryOverlay; otherwise it
	 * returns null and keeps the previous field.
	 */
	public final AnimatedView createOverlayLayerFor(PagerView content,
			int hintValue, int assetId) {
		AnimatedView overlay = null;
	    if (this.hasFlag(3, 0x4) && !this.hasParent()) {
	    	overlay = this.createOverlayBox(hintValue, 
	    			this.getGame().createDrawable(assetId));
			content.addTrigger(overlay);
			this.secondaryOverlay = overlay;
		}
    	return overlay;
    }

	// Fits the box to the target and keeps the primary child's aspect ratio.
	protected BoundingBox fitBoundsToTarget(BoundingBox inBox,
			BoundingBox outBox, BoundingBox fromBox, int targetLayer,
			boolean hasOffset2) {
		// Without enter bounds the input is copied unchanged.
		if (fromBox == null) {
			outBox.copyFrom(inBox);
		} else {
			outBox.setLerpBetween(inBox, fromBox);
			SceneNode isPerspective = this.getPrimaryChild();
			// Aspect fitting needs a ShapedElement primary child and a targetLayer other than -1;
			// otherwise the lerped box is returned as is.
			if (isPerspective instanceof ShapedElement && targetLayer != -1) {
				ShapedElement formatter = (ShapedElement) isPerspective;
				AspectInfo aspectInfo = formatter.getAspect();
				float size;
		        float centerX = outBox.getCenterX();
		        float centerY = outBox.getCenterY();
				// Layer 0 keeps the width and derives the height, and any other layer keeps the
				// height and derives the width. The aspect ratio used depends on whether the
				// element's axis is horizontal.
				if (targetLayer == 0) {
					size = outBox.extentX();
			        // Rescales the kept extent about its centre by average scale over axis scale:
			        // width 200 with average 1.5 and scale 2 becomes 150.
			        if (hasOffset2) {
			        	float avg = this.getGame().getAverageScale();
			        	float scale = this.getGame().getScaleFor(0);
			        	size = size * (avg / scale);
				        float sizeH = size / 2.0f;
				        outBox.minX = centerX - sizeH;
				        outBox.maxX = sizeH + centerX;			        	
					}
			        float mul1 = Orientation.isHorizontal(formatter.getAxis()) ?
			        		aspectInfo.getWidthToHeight() :
			        			aspectInfo.getHeightToWidth();
			        float extent = mul1 * size;
					float size2 = outBox.extentY();
			        // When the derived height overflows, the width shrinks by the same ratio and
			        // the height is clamped. Width 200 at ratio 0.75 derives 150; with 100
			        // available, the width becomes 200 × 100/150 ≈ 133.3 and the height becomes
			        // 100.
			        if (extent > size2) {
			        	float sizeW = size * (size2 / extent) / 2.0f;
				        outBox.minX = centerX - sizeW;
				        outBox.maxX = centerX + sizeW;
				        extent = size2;
			        }
			        float sizeH = extent / 2.0f;
			        outBox.minY = centerY - sizeH;
			        outBox.maxY = centerY + sizeH;			        
				} else {
					size = outBox.extentY();
			        if (hasOffset2) {
			        	float avg = this.getGame().getAverageScale();
			        	float scale = this.getGame().getScaleFor(1);
			        	size = size * (avg / scale);
				        float sizeH = size / 2.0f;
				        outBox.minY = centerY - sizeH;
				        outBox.maxY = sizeH + centerY;			        	
					}
			        float mul1 = Orientation.isHorizontal(formatter.getAxis()) ?
			        		aspectInfo.getHeightToWidth() :
			        			aspectInfo.getWidthToHeight();
			        float extent = mul1 * size;
					float size2 = outBox.extentX();
			        if (extent > size2) {
			        	float sizeH = size * (size2 / extent) / 2.0f;
				        outBox.minY = centerY - sizeH;
				        outBox.maxY = centerY + sizeH;
				        extent = size2;
			        }
			        float sizeW = extent / 2.0f;
			        outBox.minX = centerX - sizeW;
			        outBox.maxX = centerX + sizeW;			        
				}
			}
		}
		return outBox;
	}
	
	@Override protected int getNodeKind() {
		return 4;
	}
	
	@Override protected void onStart() {
		// Runs after the base start, so onShown can later install it as the root sprite.
		super.onStart();
		this.contentScene = this.createDefaultChild();
	}

	protected AnimatedView createOverlayBox(int hint, DefaultFont style) {
		AnimatedView overlay = this.createSceneWith(hint, style, null);
		ui.scene2.SceneNode box = overlay.getController();
		box.setState(0x10005);
		return overlay;
	}
	
	/**
	 * By default there is no secondary content. onLayoutFinished then inserts null into the pager's
	 * pending child.
	 */
	protected SceneNode createContent2() {
		return null;
	}

	@Override
	public int anyAccepts(SceneNode child, int priorityFlag) {
		return 1;
	}
	
	/**
	 * Without hover bounds the content is a square node; with them, it is a BoundsLayout on layer
	 * 1 taking those bounds. Either way, property 2 gets 0x10.
	 */
	protected SceneNode createSceneContent() {
		SceneController controller = this.getGame();
		BoundingBox hoverBox = this.getHoverBounds();
		SceneNode viewWrapper;
		if (hoverBox == null) {
			viewWrapper = controller.createSquareNode(1, false);
		} else {
			viewWrapper = (BoundsLayout) controller.createNode(27);
			viewWrapper.setLayer(1, false);
			((BoundsLayout) viewWrapper).setBoundsFrom(hoverBox);
		}
		viewWrapper.setProperty(2, 0x10);
		return viewWrapper;
	}

	/**
	 * Type 518 never gets this overlay. Otherwise it is added only with property-3 bit 0x4 and
	 * enter bounds present, the counterpart of the full-screen case in createOverlayLayerFor.
	 */
	protected void attachPrimaryOverlay(SceneNode layout) {
		if (this.getType() != 518) {
		    if (this.hasFlag(3, 0x4) && this.hasParent()) {
		    	this.primaryOverlay = this.createOverlayBox(22,
		    			this.getGame().createDrawable(1667329635));
		    	layout.addChild2(this.primaryOverlay);
		    }
		}
	}
	
	protected PagerView createMenuLayer() {
		return (PagerView) this.getGame().createItemFrame(512, 3);
	}
	
	@Override
	public boolean allAccept(int messageType) {
		return true;
	}
	
	/**
	 * Releases the root controller, when one exists, before the base finish runs.
	 */
	@Override protected void finish() {
		ui.scene2.SceneNode root = this.peekController();
		if (root != null) {
			root.releaseRoot();
		}
		super.finish();
	}
	
	public final SceneNode getPrimaryChild() {
	   return this.getChildAt(0);
	}
	
	// Draws both children, directly when they render themselves, else through their render source.
	@Override public void render(DrawContext context, Transform coord, int alpha) {
		// Nothing is drawn unless flag 0x400 is set.
		if (this.hasFlag(0x400)) {
			SceneNode child = this.getPrimaryChild();
			SceneNode child2 = this.getSecondaryChild();
			boolean filter1 = this.isFilterable(child);
			boolean filter2 = this.isFilterable(child2);
			RenderSource renderer = this.resolveRenderer(child);
			RenderSource renderer2 = this.resolveRenderer(child2);
		    // When neither child renders itself, the whole scene is drawn once through the first
		    // non-null source. Nothing is drawn when both children are null or no source exists.
		    if (!filter1 && !filter2 ) {
		    	if (renderer == null) {
		    		renderer = renderer2;
		    	}
		    	if (renderer == null || (child == null && child2 == null)) {
		    		return;
		    	}
		    	child2 = this;
			} else {
				// Scales alpha by the scene's own alpha: 200 with a scene alpha of 128 gives 200 ×
				// 128 / 255 = 100.
				int alpha2 = this.getAlpha();
				if (alpha2 != 0xFF) {
					alpha = (alpha * alpha2) / 0xFF;
				}
		    	if (filter1) {
		    		this.drawDirect(context, coord, alpha, child);
		    	} else if (child != null) {
		    		this.drawWithRenderer(context, coord, alpha, renderer, child);
		    	}
		    	// A self-rendering secondary child ends the call; otherwise a non-null one is
		    	// drawn through its own resolved source.
		    	if (filter2) {
		    		this.drawDirect(context, coord, alpha, child2);
		    		return;
		    	}
		    	if (child2 == null) {
		    		return;
		    	}
		  		renderer = renderer2;
			}
			this.drawWithRenderer(context, coord, alpha, renderer, child2);				
		}
	}
	
	protected final AnimatedView getSecondaryOverlay() {
	    return this.secondaryOverlay;
	}
	
	@Override
	protected void onShown() {
		super.onShown();
		if (this.contentScene != null) {
			// The content scene becomes the panel's root sprite only with property-3 bit 0x100000.
			if (this.hasFlag(3, 0x100000)) {
				this.getScenePanel().setRootSprite(this.contentScene);
			}
		}
	}
	
	protected final AnimatedView getPrimaryOverlay() {
	    return this.primaryOverlay ;
	}
	
	protected final SceneNode getSceneChild() {
		PagerView pager = this.createOverlay();
		return pager != null ? pager.getPendingChild() : null;
	}
	
	@Override
	public void applyTransform(MatrixStack matrix, boolean manualRender) {
		// Only matrix index 0 with a ready context gets the extra transform. Child transform 1 is
		// reset to a uniform scale computed from viewport height, texture scale and the max angle
		// narrowed for the viewport's aspect. It is then translated so the shape centre lands on
		// the viewport centre: left 0, width 800, centre x 50 and scale 2 give 0 + 400 − 100 =
		// 300.
		boolean is3d = matrix.getIndex() == 0;
		Transform coord = null;
		if (is3d) {
			AppContext game = this.getContext();
			if (game.isReady()) {
		    	SurfaceRenderer surface = game.getSurfaceRenderer();
	    		Renderer3D renderer3D = ((Renderer3D) surface.getCurrentRenderer());
	    		Rect2D viewport = renderer3D.getStereoViewport();
	    		float viewScale = surface.getTextureBinder().getScale();
	    		float aspect = (float) viewport.width / (float) viewport.height;
	    		float maxAngle = MathUtil.shrinkAngle(surface.getMaxAngle(), aspect);
	    		float scale = ProjectionModel.computeScale(viewport.height, viewScale, maxAngle);
		  		BoundingBox bbox = this.getShape();
		  		Transform coord1 = this.prepareMatrix();
		  		Transform childCoord = coord1.getChild(1);
		  		childCoord.reset();
		  		childCoord.setUniformScale(scale);
		  		float centerX = bbox.getCenterX();
		  		float centerY = bbox.getCenterY();
		  		float transX = viewport.left + viewport.width / 2 - centerX * scale;
		  		float transY = viewport.top + viewport.height / 2 - centerY * scale;
		  		childCoord.translate(1, transX, transY, 0);
	    		// The push is paired with the pop after super.applyTransform, which runs only when
	    		// coord was set here.
	    		coord = matrix.push();
	    		coord.applyAnimation(0, childCoord);
		  		coord1.setFlag(1);
		  		// PointerScene instances get the transform but skip renderNode.
		  		if (!(this instanceof PointerScene)) {
		  			renderer3D.renderNode(((Renderer3D) surface.getCurrentRenderer()).getTarget(0), maxAngle, scale);
		  		}
			}
		}
		super.applyTransform(matrix, manualRender);
		if (coord != null) {
		    matrix.pop();
		}
	}

	/**
	 * Full-screen scenes use colours 2 and 0 for header and footer; scenes with enter bounds use 4
	 * and 3.
	 */
	protected Color createHeaderDecor() {
		return this.isFullScreen() ?
				this.getGame().getColor(2) :
					this.getGame().getColor(4);
	}

	protected Color createFooterDecor() {
		return this.isFullScreen() ?
				this.getGame().getColor(0) :
					this.getGame().getColor(3);
	}

	/**
	 * A node in slot 1 that is not a PagerView throws ClassCastException.
	 */
	public final PagerView getSecondaryLayer() {
		return (PagerView) this.getSecondaryChild();
	}
}
