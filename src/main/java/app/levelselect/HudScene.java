/*
 * Builds the HUD and level-select widgets from assets registered under tag and id pairs. onCreate
 * registers texture batches and atlas regions, and createInstance switches on the tag to turn them
 * into widgets, leaving the result to the HomeScene factory when a case yields null. The 503/1
 * overlay and the 608/0 background share the cached list: the overlay takes the background as its
 * child, and later 608 requests return that child. The obtain methods look up the selection,
 * counter and minimap nodes and bind each to a level, and configurePool adjusts layout and colour
 * settings after the base pool.
 */
package app.levelselect;

import app.game.GameContext;
import app.game.combat.LevelScene;
import app.geometry.BoundingBox;
import app.graphics.BackdropLayer;
import app.graphics.Pixels;
import app.graphics.ThemeValues;
import app.graphics.TwoColorNode;
import app.render.MorphMesh;
import app.render.RenderPipeline;
import app.resource.ResourceBank;
import app.scene.HomeScene;
import app.scene.NavigableScene;
import app.scene.SceneRegistry;
import app.scene.SlotPairNode;
import app.scene3.RenderedNode;
import app.scene3.SceneNode;
import app.scene4.ScoreLabel;
import app.text2.Strings;
import app.draw.DrawList;
import assets.TextureBatch;
import app.config.AppConfig;
import font.render.Color;
import font.render.ShadowFonts;
import gui.element.AtlasRect;
import gui.element.LayerSpec;
import gui.element.ListenerGroup;
import gui.element.Panel;
import gui.element.Texture;
import gui.element.TextureRegion;
import render.SpriteMesh;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneItemArgs;
import ui.scene.ViewParams;

/**
 * HUD and level-select host scene. onCreate registers assets by tag and id, and createInstance
 * builds the widget for each tag. Any tag it leaves null falls back to the HomeScene factory.
 */
public class HudScene extends HomeScene {

    /**
     * Numbered bpbal paths, registered in onCreate as a single batch keyed under both 503/1 and
     * 608/0; the 608 case turns each of its frames into a sampler.
     */
    private static final String[] bpbalPaths = Strings.numberedNames("UI/bpbal", 1, 5);

    /**
     * Fetched from host scene child 105. It paints the 503/1 overlay and is destroyed in
     * onDispose.
     */
    private final BackdropLayer backdrop;
    /**
     * Handed to every ParticleBackground that the 608 case builds.
     */
    private MorphMesh morphMesh;
    /**
     * Makes onFirstShow run on the first bank change only.
     */
    private boolean initialized;

    public HudScene(GameContext game) {
        // loadBackdrop is static so that it can run before super returns. The HomeScene
        // constructor also gets an 800 by 480 size.
        super(game, game.getHost().getScene(), loadBackdrop(game), 800, 480);
        SceneRegistry.register(this);
        // The field can only be set after super, so the same host child 105 is looked up a second
        // time here.
        backdrop = loadBackdrop(game);
        backdrop.setFlags(1, 3);
        backdrop.setColor(0xff000000);
    }

    /**
     * Wraps the given node in node 21/0, painted by the backdrop on layer 1. Its only caller is
     * the 503/1 case, which passes the 608/0 background, so the background becomes child 0 of the
     * overlay, which the 608 case later reads back.
     */
    private RenderedNode createOverlay(SceneNode parent) {
        RenderedNode c = (RenderedNode) findNode(21, 0);
        c.setOptions(2, 16);
        c.setPainter(backdrop);
        c.setLayer(1, false);
        c.addChild2(parent);
        return c;
    }

    private static BackdropLayer loadBackdrop(GameContext game) {
        return (BackdropLayer) game.getHost().getScene().findChild(105);
    }

    @Override
    public void onBankChanged(ResourceBank bank) {
        super.onBankChanged(bank);
        // Later bank changes only run the super handler.
        if (!initialized) {
            getContext().onFirstShow();
            initialized = true;
        }
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        backdrop.destroy();
    }

    @Override
    protected Color createFontStyle(int sizeCode) {
        Color color = super.createFontStyle(sizeCode);
        // Shadow offset by font size: a size of 1 or less gets 0.02 on both axes, and a size of 2
        // gets 0.04. The shadow colour is opaque black.
        float s = color.getSize() <= 1 ? 0.02f : 0.04f;
        ShadowFonts.applyShadow(color, s, s, 0xff000000);
        return color;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // (int) (512 * 0.1) is 51, so the title region starts at y 51 and is 512 - 102 = 410 high
        // in a 1024 by 512 atlas, then drawn at 0.4 scale.
        int margin = (int) (512 * 0.1F);
        AtlasRect r = new AtlasRect(0.0F, margin, 1024, 512 - margin * 2, 1, 1, 36);
        AtlasRect t = r.atlasOf(1024, 512);
        registerLayer(new ListenerGroup(510, 2, "UI/TitleScreenCenter", new TextureRegion(t, r).scaled(0.4F)));
        addImageAsset(604, -2, "UI/lock");
        // A 64 by 64 cell rect with 6 as its count. The six 508 registrations below take indexes 0
        // to 5 in turn and scale by 0.78125, so each 64 pixel cell draws at 50 pixels.
        AtlasRect r0 = new AtlasRect(0.0F, 0.0F, 64.0F, 64.0F, 6, 1, 36);
        AtlasRect sheet = new AtlasRect(r0, 512, 512);

        registerLayer(new ListenerGroup(508, 7, "UI/uielements", new TextureRegion(sheet, r0, 0, 1).scaled(0.78125F)));
        registerLayer(new ListenerGroup(508, 4, "UI/uielements", new TextureRegion(sheet, r0, 1, 1).scaled(0.78125F)));
        registerLayer(new ListenerGroup(508, 11, "UI/uielements", new TextureRegion(sheet, r0, 2, 1).scaled(0.78125F)));
        registerLayer(new ListenerGroup(508, 65, "UI/uielements", new TextureRegion(sheet, r0, 3, 1).scaled(0.78125F)));
        registerLayer(new ListenerGroup(508, 66, "UI/uielements", new TextureRegion(sheet, r0, 4, 1).scaled(0.78125F)));
        registerLayer(new ListenerGroup(508, 22, "UI/uielements", new TextureRegion(sheet, r0, 5, 1).scaled(0.78125F)));

        // 75 by 75 cell at y 75. Ids 127 and 126 share this cell, and 126 also gets flag 4.
        AtlasRect r1 = new AtlasRect(0.0F, 75.0F, 75.0F, 75.0F, 1, 1, 36);
        AtlasRect sheet1 = new AtlasRect(r1, 512, 512);
        registerLayer(new ListenerGroup(508, 127, "UI/uielements", new TextureRegion(sheet1, r1, 0, 1)));
        registerLayer(new ListenerGroup(508, 126, "UI/uielements", new TextureRegion(sheet1, r1, 0, 1).withFlags(4)));

        // Strip at y 213 with height 299, which ends at 512, the bottom edge of the square 512
        // atlas.
        AtlasRect r2 = new AtlasRect(0.0F, 213.0F, 512.0F, 299.0F, 1, 1, 36);
        AtlasRect sheet2 = r2.squareAtlasOf(512);
        registerLayer(new ListenerGroup(503, 2, "UI/uielements", new TextureRegion(sheet2, r2, 0, 1)));

        // 32 by 32 icon at (480, 128), drawn at 0.5 scale, which is 16 pixels.
        AtlasRect r3 = new AtlasRect(480.0F, 128.0F, 32.0F, 32.0F, 1, 1, 36);
        AtlasRect sheet3 = new AtlasRect(r3, 512, 512);
        registerLayer(new ListenerGroup(511, 0, "UI/uielements", new TextureRegion(sheet3, r3).scaled(0.5F)));
        addImageAsset(605, -2, "UI/Help/contour");
        addImageAsset(606, -2, "UI/Help/phone");
        addImageAsset(607, -2, "UI/Help/radar2");

        // Button images for tags 614 to 616. createInstance wraps each in a CounterWidget, and
        // StatusPanel fetches them through obtainItemWidget.
        addImageAsset(614, 0, "UI/HUD/bombButton");
        addImageAsset(615, 0, "UI/HUD/boostButton");
        addImageAsset(616, 0, "UI/HUD/missileButton");
        // Four radar textures under tag 612. MiniMap is built from the first three, in this order.
        registerLayer(new TextureBatch(DrawList.combine(new int[]{612}, -2), 2,
                new String[]{"UI/HUD/radar", "UI/HUD/dot", "UI/HUD/pointer", "UI/HUD/sights"}));

        registerLayer(new TextureBatch(new int[]{503, 1, 608, 0}, 2, bpbalPaths));
        // Map region from (124, 80), 1774 by 852, so it ends at (1898, 932) inside the 2048 by
        // 1024 atlas, and is drawn at half scale.
        AtlasRect r4 = new AtlasRect(124.0F, 80.0F, 1774.0F, 852.0F, 1, 1, 36);
        AtlasRect sheet4 = r4.atlasOf(2048, 1024);
        registerLayer(new ListenerGroup(609, 0, "UI/map2.png", new TextureRegion(sheet4, r4, 0, 1).scaled(0.5F)));
    }

    @Override
    protected Object createInstance(int tag, int id, Object scheme) {
        // Stays null for any tag or id not handled below; the final return then uses the HomeScene
        // factory.
        Object w = null;
        switch (tag) {
            case 503:
                // Four outcomes for 503/1. With no current frame and a cached overlay, the cache
                // is cleared and the overlay destroyed, and w stays null. With no current frame
                // and no cache, w is the null cache. With a frame and no cache, a new overlay is
                // built and cached. With a frame and a cache, the cached overlay is returned.
                if (id == 1) {
                    TextureBatch frame = getTextures(tag, id);
                    SceneNode previous = getCachedList();
                    if (frame.current() == null) {
                        if (previous != null) {
                            setCachedList(null);
                            previous.destroy();
                        } else {
                            w = previous;
                        }
                    } else if (previous == null) {
                        // Requests the 608/0 node, which the 608 case builds as a new
                        // ParticleBackground while nothing is cached. Caching the overlay right
                        // after is what makes later 608 requests return its child.
                        RenderedNode overlay = createOverlay((SceneNode) findNode(608, 0));
                        setCachedList(overlay);
                        w = overlay;
                    } else {
                        w = previous;
                    }
                }
                break;
            case 508:
                w = super.createInstance(tag, id, scheme);
                NavigableScene ts = (NavigableScene) w;
                // Applies only to ids 11 and 65, and only while the current scene's root sprite
                // has type 556, the tag this factory uses for TiltGameScene. Colour 0 of the first
                // child of the slot pair becomes white faded by 51.
                if ((id == 11 || id == 65) && getContext().getApp().getCurrentScene().getRootSprite().getType() == 556) {
                    TwoColorNode tc = (TwoColorNode) ((SlotPairNode) ts.getChild()).getChildAt(0);
                    tc.setColor(0, Pixels.fadeRgbBy(0xffffff, 51));
                }
                break;
            case 512:
                w = super.createInstance(tag, id, scheme);
                PagerView pv = (PagerView) w;
                // Pagers in mode 2 get their pages bound from theme values 18, 17, 34 and 33.
                if (pv.getMode() == 2) {
                    pv.bindPages(true,
                            ThemeValues.value(18),
                            ThemeValues.value(17),
                            ThemeValues.value(34),
                            ThemeValues.value(33));
                }
                break;
            case 543:
                w = new LevelSelectScene(this, tag, id, (SceneArgs) scheme);
                break;
            case 550:
                w = new HelpScene(this, tag, id, (SceneArgs) scheme);
                break;
            case 551:
                w = new SensitivitySettingsScene(this, tag, id, (SceneArgs) scheme);
                break;
            case 556:
                w = new TiltGameScene(this, tag, id, (SceneArgs) scheme);
                break;
            case 566:
                // Starts from the title descriptor and replaces item 1's image with the 510/2
                // region, at 0.72 opacity, blend mode 0 and 0.65 brightness. Item 0 gets the jpg
                // extension. The edited descriptor goes to super in place of scheme.
                SceneItemArgs itemArgs = titleSceneDescriptor(null);
                LayerSpec spec = itemArgs.getItem(1);
                // This depends on asset 510/2, which onCreate registers.
                spec.image = findLayout(510, 2);
                spec.opacity = 0.72F;
                spec.blendMode = 0;
                spec.brightness = 0.65F;
                itemArgs.getItem(0).setExtension("jpg");
                w = super.createInstance(tag, id, itemArgs);
                break;
            case 521:
                w = new LevelSelectMenu(this, tag, id, (SceneArgs) scheme);
                break;
            case 591:
                // The SCORE_ENABLED setting decides whether StatusPanel inserts the 593 score
                // label.
                w = new StatusPanel(this, tag, id, getContext().getApp().getSettings().getBoolean("SCORE_ENABLED"), (SceneArgs) scheme);
                break;
            case 593:
                // StatusPanel fetches this label with findNode(593, 0) and binds it to the level.
                w = new ScoreLabel(this, tag, id, 100, getFont(2), null, null, null);
                break;
            case 603: {
                // The scheme must be ViewParams here; a new panel becomes the child of the
                // navigable scene.
                Panel child = createPanel();
                NavigableScene scene = new NavigableScene(this, tag, id, (ViewParams) scheme);
                w = scene;
                scene.setChild(child);
                break;
            }
            case 604: {
                Panel panel = createPanel();
                w = panel;
                // Lock image drawn at the average scale and anchored at its centre (0.5, 0.5).
                panel.setImage(f(tag, id), 0, getAverageScale(), 0.5F, 0.5F);
                break;
            }
            case 605: {
                Panel panel = createPanel();
                w = panel;
                // The 605 to 607 help images share this layout and differ only in fixed size: 400
                // by 128, 196 by 98 and 244 by 128.
                panel.setImageSized(getTextures(tag, id).first(),
                        400.0F, 128.0F,
                        0, getAverageScale(),
                        0.5F, 0.5F);
                break;
            }
            case 606: {
                Panel panel = createPanel();
                w = panel;
                panel.setImageSized(getTextures(tag, id).first(),
                        196.0F, 98.0F,
                        0, getAverageScale(),
                        0.5F, 0.5F);
                break;
            }
            case 607: {
                Panel panel = createPanel();
                w = panel;
                panel.setImageSized(getTextures(tag, id).first(),
                        244.0F, 128.0F,
                        0, getAverageScale(),
                        0.5F, 0.5F);
                break;
            }
            case 608:
                // The HUD has one background, a shared child: once its overlay (503/1) holds it,
                // that one is handed out again.
                if (getCachedList() != null) {
                    w = getCachedList().getChildAt(0);
                    break;
                }
                // Builds one sampler per frame, each with its own buffer and its texture drawn
                // centred. A batch with no frames gives an empty sampler array.
                TextureBatch frame = getTextures(tag, id);
                int n = frame.count();
                RenderPipeline pipeline = getPipeline();
                SpriteMesh[] samplers = new SpriteMesh[n];
                for (int k = 0; k < n; k++) {
                    Texture image = frame.get(k);
                    samplers[k] = pipeline.createSampler(1, 146);
                    samplers[k].setBuffer(pipeline.createBuffer(41));
                    samplers[k].drawTexture(image, 0, 0.5F, 0.5F);
                }
                w = new ParticleBackground(this, tag, id, samplers, morphMesh);
                break;
            case 609:
                // Sprite from the 609 layout's texture and frame, at the average scale.
                w = createSprite(findLayout(tag, id).getTexture(), findFrameAt(tag, id), getAverageScale());
                break;
            case 612:
                TextureBatch frame1 = getTextures(tag, id);
                // Frames 0, 1 and 2 are the radar, dot and pointer, in the order onCreate
                // registered them.
                w = new MiniMap(this, frame1.get(0), frame1.get(1), frame1.get(2));
                break;
            case 613:
                w = new SelectionPanel(this, tag, id);
                break;
            case 614:
            case 615:
            case 616:
                // All three button tags share this widget; only the tag and texture differ.
                w = new CounterWidget(this, tag, getTextures(tag, id).first());
                break;
        }
        // Null from a case above, or an unhandled tag, falls through to the HomeScene factory.
        return w != null ? w : super.createInstance(tag, id, scheme);
    }

    /**
     * First texture of the tag's batch. Only the 604 case uses it.
     */
    private Texture f(int tag, int id) {
        return getTextures(tag, id).first();
    }

    /** Registers one image as the texture batch of the tag and id. */
    private void addImageAsset(int tag, int id, String path) {
        registerLayer(new TextureBatch(new int[]{tag, id}, 2, new String[]{path}));
    }

    /** The texture batch registered for the tag and id. */
    private TextureBatch getTextures(int tag, int id) {
        // Casts the top layer to TextureBatch. The tag and id must have been registered as a
        // batch, for example through addImageAsset.
        return (TextureBatch) findTopLayer(tag, id);
    }

    /**
     * Binds whichever node findNode gives for 613/0 to the unit, so each call replaces the
     * previous unit.
     */
    public SelectionPanel obtainSelectionWidget(LevelScene unit) {
        SelectionPanel panel = (SelectionPanel) findNode(613, 0);
        panel.setUnit(unit);
        return panel;
    }

    /**
     * The tag is one of the counter tags 614 to 616. Only id 0 is looked up.
     */
    public CounterWidget obtainItemWidget(int tag, LevelScene unit) {
        CounterWidget item = (CounterWidget) findNode(tag, 0);
        item.setTarget(unit);
        return item;
    }

    /**
     * Same pattern for the 612 minimap: the unit becomes its world.
     */
    public MiniMap obtainPointerWidget(LevelScene unit) {
        MiniMap pointer = (MiniMap) findNode(612, 0);
        pointer.setWorld(unit);
        return pointer;
    }

    @Override
    protected void configurePool(AppConfig c) {
        // Runs after super so that these values override the base pool.
        super.configurePool(c);
        c.setFloatAt("buttonGroupEdgeGapIdeal", 0, 8.0F);
        c.setFloatAt("buttonGroupEdgeGapIdeal", 1, 8.0F);
        c.setFloat("buttonGroupGapIdeal", 8.0F);
        // ORs in bit 2097152 (1 << 21) and keeps the existing flag bits.
        c.setInt("itemFrameFlags", c.getInt("itemFrameFlags") | 2097152);
        // -16777216 is 0xff000000 written as a signed int.
        c.setInt("colorBackgroundDefault", -16777216);
        c.setIntArray("colorTextDefault", new int[]{-1, -7829368, -256, -3355648, 0xff0000ff, -1, 0});
        c.setIntArray("colorScrollBar", new int[]{0, 0});
        c.setIntArray("colorScrollBarVisibleRegion", new int[]{0, 0});
        c.setInt("sceneBGSubTypeFullScreenDefault", -1);
        // Fractional boxes from (0.1, 0.05, 0) to (0.9, 0.95, 1) for medium, 0.01 to 0.99 for
        // large, and 0.04 to 0.96 for coverage.
        BoundingBox boundingBox = new BoundingBox(0.1F, 0.05F, 0.0F, 0.9F, 0.95F, 1.0F);
        putBoxProperty(c, "sceneOverlayBBoxMedium", boundingBox);
        boundingBox = new BoundingBox(0.01F, 0.01F, 0.0F, 0.99F, 0.99F, 1.0F);
        putBoxProperty(c, "sceneOverlayBBoxLarge", boundingBox);
        boundingBox = new BoundingBox(0.04F, 0.04F, 0.0F, 0.96F, 0.96F, 1.0F);
        putBoxProperty(c, "sceneOverlayBBoxCoverage", boundingBox);
    }
}
