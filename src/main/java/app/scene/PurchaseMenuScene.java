/*
 * Builds a store menu listing the products that can be bought and reacts to store updates. The
 * constructor reads an optional ActionFilter from the scene arguments, filters the catalog with
 * it, merges menu, product and product-code entries into layer 0, and registers as a store
 * listener, which onDestroy removes. createContent2 picks one of three layouts by the store's
 * level-set mode: a plain title, a product list, or a title with a buy button. canAttachChild
 * sends presses on the buy, restore and code buttons to the store manager.
 */
package app.scene;

import app.ui2.LevelConfig;
import app.action.ActionFilter;
import app.collection.EntityList;
import app.draw.DrawList;
import app.draw.DrawListOps;
import app.text2.Strings;
import app.game.GameScene;
import game.GameManager;
import game.LevelGroup;
import game.LevelStatsCollector;
import font.render.Color;
import app.scene3.Container;
import app.scene3.NodeList;
import app.scene3.SceneNode;
import text.DefaultFont;
import text.TextLiteral;
import app.ui2.GameApp;
import app.ui2.StoreProducts;
import gui.element.TextElement;
import store.Product;
import store.ProductUpdate;
import store.ProductUpdateListener;
import store.StoreCatalog;
import store.StoreManager;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.SceneController;
import ui.scene.ValueView;
import ui.scene.ViewParams;

public class PurchaseMenuScene extends MenuScene implements
        ProductUpdateListener {

    private static final DrawList MENU_LAYOUT = new DrawList(new int[] { 508,
            23, 508, 24, 508, 59, 508, 60, 587, 0, 588, 0 });

    private final EntityList products;
    private final String[] productCodes;
    /**
     * Built in the constructor when createProductUi_ is true, and reused by createProductList in
     * place of new priced buttons.
     */
    private NodeList cachedButtons;
    /**
     * Set only by createTitleRow when full_ is true; canAttachChild treats a press on it the same
     * as the restore button.
     */
    private AnimatedView buyButton;
    /**
     * Null when the arguments hold no ActionFilter; in that case createButtons also adds a back
     * button.
     */
    private final ActionFilter productFilter;

    private PagerView createTitleRow(final String title_, final boolean full_) {
        final SceneController game = getGame();
        final PagerView group = getActiveChild();
        // The row is a 505 node holding the title text. The full variant adds an empty counter
        // text and a buy button, which receives the scene panel's actions and is kept in
        // buyButton.
        final ValueView panel = (ValueView)game.createNode(505, 0);
        final Color c0 = game.getColor(3);
        panel.addFlag(2097152);
        final TextElement text = game.createTextElement();
        text.configure(new TextLiteral(title_), c0, 36);
        panel.attachAndRefresh(text);
        if (full_) {
            final TextElement counter = game.createTextElement();
            counter.configure(DefaultFont.DEFAULT, game.getColor(2), 36);
            panel.attachAndRefresh(counter);
            buyButton = spawnScene(1, new ViewParams(
                    game.createDrawable(1920234105), game.getColor(0)));
            getScenePanel().sendActionTo(buyButton);
            panel.attachAndRefresh(buyButton);
        }
        group.setPendingChild(panel);
        return group;
    }

    private PagerView createProductList(final EntityList products) {
        final SceneController game = getGame();
        final PagerView group = getActiveChild();
        // One-element array used as an out parameter: createProductGroup fills r[0] with the
        // container that setContainer then adopts.
        final Container[] r = new Container[1];
        final SceneNode table = createProductGroup(products, r);
        setContainer(r[0]);

        final Color normalColor = game.getColor(9);
        // Cached free-icon buttons win when present; otherwise priced buttons are built in colour
        // 9.
        final NodeList buttons =
                cachedButtons != null ? cachedButtons :
                        createButtons(products, false, normalColor);
        for (int i = 0, count = buttons.size(); i < count; i++) {
            addItem((SceneNode)buttons.get(i));
        }
        group.setPendingChild(table);

        createOverlayLayer(group);
        final StoreManager storeManager = getContext().getStoreManager();
        final boolean codeEnabled =
                storeManager.getFeatureFlags().has("ENTER_PURCHASE_CODE_ENABLED");

        AnimatedView sprite;

        // Code-entry and restore buttons appear only when their store feature flags are set, and
        // only the restore button is sent the panel's actions.
        if (codeEnabled) {
            sprite = createSceneWith(60, game.createDrawable(1886741359),
                    game.getColor(0x8));
            sprite.setActive(true);
            group.addTrigger(sprite);
        }

        final boolean showRestore =
                storeManager.getFeatureFlags().has("RESTORE_PURCHASES_ENABLED");
        if (showRestore) {
            sprite = createSceneWith(59, game.createDrawable(1919251314),
                    game.getColor(0x8));
            sprite.setActive(true);
            getScenePanel().sendActionTo(sprite);
            group.addTrigger(sprite);
        }

        return group;
    }

    private GameManager getWorldModel() {
        final GameApp app = (GameApp)getSession().getApp();
        // A null app gives a null manager, which every caller in isProductUnlocked checks before
        // use.
        return app != null ? app.getGameManager() : null;
    }

    @Override
    public void onProductUpdate(ProductUpdate update) {
        final int type = update.type;
        // Update type 2 opens the dialog, and so does type 3 when the product's state is 2 and the
        // catalog hides redundant products. Either way nothing happens unless this scene is the
        // panel's active sprite.
        if(type == 2
                || (type == 3
                    && update.product.getState() == 2
                    && getContext().getStoreManager().getCatalog()
                        .getOptions().has("HIDE_REDUNDANT"))) {
            GameScene panel = getScenePanel();
            if(panel.getActiveSprite() == this) {
                panel.openDialog();
            }
        }
    }

    public PurchaseMenuScene(final HomeScene game_, final int sceneId_,
            final int featureFlags_, final SceneArgs params_,
            boolean createProductUi_) {
        super(game_, sceneId_, featureFlags_, params_);
        // A non-filter value, or none at all, leaves productFilter null, so the whole catalog is
        // offered apart from the flag and unlock checks.
        final Object target = params_.value;
        if (target instanceof ActionFilter) {
            productFilter = (ActionFilter)target;
        } else {
            productFilter = null;
        }
        this.products = filterProducts(productFilter);
        this.productCodes = Strings.readStrings(new LevelConfig(game_.getContext()),
                1869951024, 0);

        DrawList menuLayout = new DrawList(MENU_LAYOUT);
        // A new DrawList is built from MENU_LAYOUT, and one entry per filtered product is appended
        // to it.
        DrawListOps.appendProducts(menuLayout, this.products);

        // A null array adds no entries; otherwise each code pushes an entry (600, i), so three
        // codes push indices 0, 1 and 2.
        if (productCodes != null) {
            for (int i = 0; i < productCodes.length; i++) {
                menuLayout.push(600, i + 0);
            }
        }
        mergeLayer(0, menuLayout);

        game_.getContext().getStoreManager().addListener(this);
        if (createProductUi_) {
            this.cachedButtons =
                    createButtons(products, true, null);
        }
        setAbbreviatedTitle("ScenePurchaseMenu");
    }

    @Override
    protected boolean canAttachChild(SceneNode child) {
        // Runs only when the base class did not accept the child. The buy button, or a child with
        // the restore button's drawable hash, restores purchases; the code button's hash opens
        // code entry; anything else does nothing. The base result is returned unchanged.
        boolean childAttached = super.canAttachChild(child);
        if (!childAttached) {
            final StoreManager storeManager = getContext().getStoreManager();
            if (child != buyButton && child.getHash() != 1919251314) {
                if (child.getHash() == 1886741359) {
                    storeManager.enterPurchaseCode();
                }
            } else {
                storeManager.restorePurchases();
            }
        }
        return childAttached;
    }

    protected SceneNode createProductGroup(final EntityList products,
            final Container[] r) {
        // The grouped view is sized to the number of filtered products.
        return getGame().createGroupedView(r, products.size());
    }

    protected SceneNode createProductButton(final Product product,
            final Color binder_) {
        // Price as model, colour as binder and the product as value; the product is then sent in
        // message 530 to the new button's controller.
        ViewParams params = new ViewParams();
        params.model = product.getListPrice();
        params.binder = binder_;
        params.value = product;
        final SceneNode node = spawnScene(1, params);
        SceneBase.sendMessageWith(node.peekController(),
                2, 530, 0,
                SceneArgs.of(product));
        return node;
    }

    protected NodeList createButtons(final EntityList products,
            final boolean freeIcon_, final Color colors_) {
        final int count = products.size();
        final NodeList buttons = new NodeList(count, 1);
        for (int i = 0; i < count; i++) {
            Product product = (Product)products.get(i);
            buttons.appendChild(freeIcon_ ? createFreeButton(product)
                    : createProductButton(product, colors_));
        }
        // The back button comes last, only without a filter, and only if its creation returned a
        // node.
        if (productFilter == null) {
            SceneBase backButton = createChildAt(588, 0, new SceneArgs(), true);
            if (backButton != null) {
                buttons.appendChild(backButton);
            }
        }
        return buttons;
    }

    protected SceneNode createFreeButton(final Product product) {
        return createChild(587, 0, SceneArgs.of(product));
    }

    protected EntityList filterProducts(ActionFilter filter) {
        final StoreCatalog catalog = getContext().getStoreManager()
                .getCatalog();
        final boolean hideRedundant =
                catalog.getOptions().has("HIDE_REDUNDANT");

        final int productCount = catalog.getProductCount();
        final EntityList products = new EntityList(productCount, 0);

        // A product is kept when the filter, if there is one, accepts its key and the product has
        // neither bit of 0x300. It must also be in state 2, or the catalog must not hide redundant
        // products, or the product must still be locked. Example: with HIDE_REDUNDANT on, a
        // product not in state 2 that is already unlocked is dropped.
        for (int n = 0; n < productCount; n++) {
            final Product product = catalog.getProductAt(n);
            if ((filter == null || filter.accepts(product.getKey()))
                    && !product.hasFlag(0x300)
                    && (product.getState() == 2
                    || !hideRedundant || !isProductUnlocked(product))) {
                products.add(product);
            }
        }
        return products;
    }

    protected boolean isProductUnlocked(final Product product) {
        final StoreManager storeManager = getContext().getStoreManager();
        final String productName = product.getName();
        // An index that cannot be parsed (-1) counts as locked. Otherwise the product is unlocked
        // when its tile is unlocked, or when either skeleton key is bought; the keys count even
        // without a world model.
        if (productName.startsWith("levelset_key_open")) {
            int levelIndex = StoreProducts.parseIndex(productName);
            if (levelIndex == -1) {
                return false;
            }
            final LevelGroup worldModel =
                    (LevelGroup)getWorldModel();
            return worldModel != null
                    && worldModel.getTile(levelIndex).isUnlocked()
                    || storeManager.getCatalog().isPurchased("skeleton_key_master")
                    || storeManager.getCatalog().isPurchased("skeleton_key_levelset");
        } else if (productName.equals("skeleton_key_levelset")) {
            // A bought master key unlocks this one. Otherwise every row must have its tile
            // unlocked or its indexed key bought; for example, 4 matches out of 5 rows returns
            // false. Without a world model the result is false.
            if (storeManager.getCatalog().isPurchased("skeleton_key_master")) {
                return true;
            }

            final LevelGroup worldModel =
                    (LevelGroup)getWorldModel();
            if (worldModel != null) {
                final int rowCount = worldModel.getRowCount();
                int matches = 0;
                for (int i = 0; i < rowCount; i++) {
                    if (worldModel.getTile(i).isUnlocked()
                            || storeManager.getCatalog().isPurchased(StoreProducts.indexedKey("levelset_key_open", i))) {
                        matches++;
                    }
                }
                if (matches == rowCount) {
                    return true;
                }
            }
        } else if (productName.equals("skeleton_key_master")) {
            final LevelGroup worldModel =
                    (LevelGroup)getWorldModel();
            if (worldModel != null) {
                final LevelStatsCollector stats = new LevelStatsCollector(null);
                worldModel.applyToTiles(stats, 0, worldModel.getRowCount());
                // True only when the collector's dead count over all rows equals its count.
                if ((stats.deadCount == stats.count)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected SceneNode createContent2() {
        PagerView group;
        final StoreManager storeManager = getContext().getStoreManager();
        final int status = storeManager.getLevelSetMode();

        // Mode 1 gives a title without a buy button, modes 2 and 3 give the product list, and any
        // other mode gives a title with a buy button. The title variants add their overlay layer
        // here, while createProductList adds its own.
        if (status == 1) {
            String title = getStrings().getString(1886742894);
            group = createTitleRow(title, false);
            createOverlayLayer(group);
        } else if (status == 2 || status == 3) {
            group = createProductList(products);
        } else {
            String titleString = getStrings().getString(1886742886);
            group = createTitleRow(titleString, true);
            createOverlayLayer(group);
        }
        // The overlay style is set the same way for all three layouts.
        this.setOverlayStyle(getGame().createDrawable(1886745187));
        return group;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final StoreManager storeManager = getContext().getStoreManager();
        storeManager.removeListener(this);
    }
}
