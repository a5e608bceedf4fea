/*
 * Lays out a single-page panel. One region holds a title text, a gap and a body text in a scroll
 * row. A second region holds whatever the subclass's fillContent adds, and an optional third
 * region holds createContent3's node. The constructor picks landscape or portrait from the base
 * sizes, and that mode decides where the optional region sits and where the title/body region
 * starts. applyBounds later shrinks the centered title to the body area's width. canAttachChild
 * accepts type 508 subtype 61 nodes, which match BODY_ORDER and the border node, and schedules the
 * scene's finish for them.
 */
package app.scene;

import app.geometry.BoundingBox;
import app.scene3.Container;
import app.scene3.SceneNode;
import app.ui.layout.BoundsLayout;
import app.ui.layout.FixedLayout;
import app.ui.layout.LayoutUtils;
import app.ui.layout.ScrollableRowLayout;
import app.draw.DrawList;
import font.render.Color;
import gui.element.TextElement;
import text.DefaultFont;
import ui.scene.LayoutView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;

public abstract class AbstractPanelScene extends PagedScene {
    private static final DrawList BODY_ORDER = new DrawList(new int[]{508, 61});
    /**
     * Colour of the title text, set through setTitleImage.
     */
    private Color bodyImage;
    private DefaultFont titleText;
    private TextElement textNode;
    /**
     * Body text colour. Its getSize() also sets the height of the gap under the title.
     */
    private Color bodyImageInfo;
    private DefaultFont bodyText;
    private Color hintImage;
    /**
     * titleIndex and bodyIndex are passed as-is to setColor(0, ...) on the title and body texts.
     */
    private int titleIndex = -1;
    private boolean centered = true;
    private int bodyIndex = -1;
    /**
     * Vertical fraction used in createPage for the main regions and, in landscape, for the extra
     * region's height.
     */
    private float scaleFactor = 0.75f;
    private final boolean withBorder;
    private int layoutMode;

    public AbstractPanelScene(HomeScene gameContext, int i, int i2, SceneArgs sceneArgs, boolean z) {
        super(gameContext, i, i2, sceneArgs);
        this.withBorder = z;
        // Width at least equal to height gives mode 0 (landscape); otherwise mode 1 (portrait).
        if (gameContext.getBaseSize(0) >= gameContext.getBaseSize(1)) {
            this.layoutMode = 0;
        } else {
            this.layoutMode = 1;
        }
        showMediumBBox();
        setTitleImage(gameContext.getColor(1));
        setBodyImageInfo(createFooterDecor());
        setHint(gameContext.getColor(4));
        mergeLayer(0, BODY_ORDER);
    }

    @Override
    protected boolean canAttachChild(SceneNode sceneNode) {
        boolean canAttachChild = super.canAttachChild(sceneNode);
        if (!canAttachChild && sceneNode.getType() == 508 && sceneNode.getSubtype() == 61) {
            if (!isTransitioning()) {
                scheduleFinish();
            }
            return true;
        }
        return canAttachChild;
    }

    @Override
    protected void applyBounds(BoundingBox boundingBox) {
        super.applyBounds(boundingBox);
        // Per createPage, child 0 of the page root is the row. In that row, index 0 holds the
        // optional extra region and index 1 holds the title/body region.
        SceneNode childAt = getCurrentPageItem().getChildAt(0);
        SceneNode childAt2 = childAt.getChildAt(0);
        if (childAt2 != null) {
            LayoutUtils.fitToNode(childAt2.getChildAt(0), childAt2);
        }
        TextElement textElement = this.textNode;
        SceneNode childAt3 = childAt.getChildAt(1);
        // Only centered titles are scaled; left-aligned ones carry state flag 3/16.
        if (textElement != null && !textElement.hasFlag(3, 16) && childAt3 != null) {
            BoundingBox shape = textElement.getShape();
            BoundingBox shape2 = childAt3.getShape();
            float f = 1.0f;
            if (shape != null) {
                float extentX = shape.extentX();
                float extentX2 = shape2.extentX();
                // shrink the title so it fits the width of the body area
                if (extentX > extentX2) {
                    f = extentX2 / extentX;
                }
                // The scale is reset to 1 when the title fits, which undoes an earlier shrink. For
                // example, a title 300 wide in a body area 200 wide gets a scale of 200/300 ≈
                // 0.667.
                textElement.getMatrix().setUniformScale(f);
            }
        }
    }

    @Override
    protected SceneNode createPage(int i) {
        SceneController game = getGame();
        ScrollableRowLayout scrollableRowLayout = (ScrollableRowLayout) game.createNode(23, 0);
        LayoutView layoutView = (LayoutView) game.createNode(502, 0);
        BoundsLayout boundsLayout = (BoundsLayout) game.createNode(27, 0);
        BoundsLayout boundsLayout2 = (BoundsLayout) game.createNode(27, 0);
        scrollableRowLayout.setLayer(4, true);
        scrollableRowLayout.setFlags(2, 128);
        TextElement createText = game.createText();
        createText.configure(this.titleText, this.bodyImage, 36);
        createText.setColor(0, this.titleIndex);
        if (!this.centered) {
            createText.setStateFlags(3, 16);
            createText.reset();
            // Indents the left-aligned title by the width of 'M', measured as a fraction of the
            // title's own width.
            createText.prepareMatrix().setTranslationAxis(0, createText.getRenderer().getCharWidth('M') / createText.getShape().extentX());
        }
        this.textNode = createText;
        scrollableRowLayout.addChild2(createText);
        FixedLayout fixedLayout = (FixedLayout) game.createNode(28, 0);
        fixedLayout.setFixedBounds(0.0f, 0.0f, 1.0f, this.bodyImageInfo.getSize() * 0.5f);
        scrollableRowLayout.addChild2(fixedLayout);
        TextElement createText2 = game.createText();
        createText2.configure(this.bodyText, this.bodyImageInfo, 36);
        createText2.setColor(0, this.bodyIndex);
        scrollableRowLayout.addChild2(createText2);
        float scale = getScale();
        float f = 0.0f;
        LayoutView layoutView2 = (LayoutView) game.createNode(502, 0);
        ScrollableRowLayout scrollableRowLayout2 = (ScrollableRowLayout) game.createNode(23, 0);
        boundsLayout2.setLayer(1, false);
        boundsLayout2.setBounds(0.0f, scale, 0.0f, 1.0f, 1.0f, 1.0f);
        boundsLayout2.setFlags(2, 16);
        scrollableRowLayout2.configureSimple(0, 1.7014117E38f, 9);
        scrollableRowLayout2.setLayer(4, true);
        fillContent(scrollableRowLayout2);
        // The border is a subtype 61 scene node drawn with the hint colour and appended after the
        // subclass content.
        if (this.withBorder) {
            scrollableRowLayout2.appendChild(createSceneWith(61, game.createDrawable(1818326117), this.hintImage));
        }
        layoutView2.addChild(scrollableRowLayout2);
        boundsLayout2.appendChild(layoutView2);
        SceneNode createContent3 = createContent3();
        BoundsLayout boundsLayout3;
        float left;
        if (createContent3 != null) {
            float width;
            float height;
            float top;
            // landscape places the extra content on the left, portrait on top
            if (this.layoutMode == 0) {
                width = 0.425f;
                height = scale;
                top = 0.0f;
                f = 0.425f;
            } else {
                top = 0.25f;
                height = 0.25f;
                width = 1.0f;
            }
            boundsLayout3 = (BoundsLayout) game.createNode(27, 0);
            boundsLayout3.setLayer(1, false);
            boundsLayout3.setBounds(0.0f, 0.0f, 0.0f, width, height, 1.0f);
            boundsLayout3.setFlags(2, 16);
            boundsLayout3.insertChild(0, createContent3);
            left = f;
            f = top;
        } else {
            // Without extra content the main region starts at (0, 0).
            boundsLayout3 = null;
            left = 0.0f;
        }
        boundsLayout.setLayer(1, false);
        boundsLayout.setBounds(left, f, 0.0f, 1.0f, scale, 1.0f);
        boundsLayout.setFlags(2, 16);
        boundsLayout.insertChild(0, layoutView);
        layoutView.addChild(scrollableRowLayout);
        SceneNode row = game.createNodeOfKind(3);
        // Index 0 receives boundsLayout3 even when it is null, keeping the title/body region at
        // index 1. applyBounds depends on that index.
        row.insertChild(0, boundsLayout3);
        row.insertChild(1, boundsLayout);
        row.insertChild(2, boundsLayout2);
        row.setFlags(2, 16);
        SceneNode root = game.createNodeOfKind(1);
        root.insertChild(0, row);
        return root;
    }

    @Override
    protected int getPageCount() {
        return 1;
    }

    /**
     * Fills the scroll row of the subclass region; runs inside createPage.
     */
    protected abstract void fillContent(Container container);

    /**
     * May return null, in which case no extra region is built.
     */
    protected abstract SceneNode createContent3();

    public final float getScale() {
        return this.scaleFactor;
    }

    protected final Color getHint() {
        return this.hintImage;
    }

    public void setHint(Color color) {
        this.hintImage = color;
    }

    public void setBodyImageInfo(Color color) {
        this.bodyImageInfo = color;
    }

    /**
     * Stores into bodyImage, which createPage uses as the title's colour.
     */
    public void setTitleImage(Color color) {
        this.bodyImage = color;
    }

    protected void setBodyText(DefaultFont defaultFont) {
        this.bodyText = defaultFont;
    }

    protected void setTitleText(DefaultFont defaultFont) {
        this.titleText = defaultFont;
    }

    public void setCentered(boolean z) {
        this.centered = z;
    }
}
