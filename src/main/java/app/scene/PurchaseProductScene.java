/*
 * Shows one store product. The constructor takes the Product from the scene arguments, fills the
 * title, body text and layer entries from it, and registers as a store listener, which onDestroy
 * removes. fillContent adds one child per product rule. A completed update for this product
 * finishes the scene unless auto start is off or the scene is transitioning.
 */
package app.scene;

import app.draw.DrawList;
import app.text2.Strings;
import app.scene3.Container;
import app.scene3.SceneNode;
import app.res.StringTable;
import store.Product;
import store.ProductUpdate;
import store.ProductUpdateListener;
import ui.scene.IndexedParams;
import ui.scene.SceneArgs;
import ui.scene.SceneController;

/**
 * A scene for a single purchase product.
 */
public class PurchaseProductScene extends AbstractPanelScene implements
        ProductUpdateListener {

    private static final DrawList PRODUCT_LAYOUT = new DrawList(
            new int[] { 508, 23 });
    private Product product;
    private boolean autoStart = true;

    public PurchaseProductScene(HomeScene game_, int sceneId_, int flags_, SceneArgs parameters_) {
        // A flags_ value of exactly 1 turns on the base class's last constructor argument.
        super(game_, sceneId_, flags_, parameters_, flags_ == 1);
        setAbbreviatedTitle("ScenePurchaseProductUIJ");
        mergeLayer(0, PRODUCT_LAYOUT);
        // The arguments' value must be a Product; setProduct reads it straight away, so a null
        // value fails here.
        setProduct((Product)parameters_.value);
        getContext().getStoreManager().addListener(this);
    }

    /**
     * With auto start off, a completed purchase leaves the scene open.
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public static SceneArgs wrapProduct(Product product) {
        return SceneArgs.of(product);
    }

    @Override
    public void onProductUpdate(ProductUpdate update) {
        final Product product = this.product;
        // Updates for other products, incomplete updates, or any update during a transition leave
        // the scene open.
        if (update.product == product && update.isCompleted()
                && autoStart && !isTransitioning()) {
            requestFinish();
        }
    }

    @Override
    protected void fillContent(Container panel) {
        final Product product = this.product;
        final int count = product.getRuleCount();
        for (int i = 0; i < count; i++) {
            // Each rule gets its own child, indexed from 0 to count-1; a product with no rules
            // leaves the panel empty.
            panel.appendChild(spawnScene(23, new IndexedParams(product, i)));
        }
    }

    @Override
    protected SceneNode createContent3() {
        // Null, unreported, when the interface has no image for the product.
        return (SceneNode)getGame().createObjectWithoutPool(602, 0, product);
    }

    protected void setProduct(Product product) {
        this.product = product;
        // Adds one layer entry made of the product's minimum units and units purchased.
        mergeLayer(0, new DrawList(new int[] { product.getMinUnits(),
                product.getUnitsPurchased() }));
        final SceneController game = getGame();
        final StringTable loc = game.getStrings();
        setTitleText(product.getListPrice());
        final String duration = product.getTrialPrice(loc).getText(0);
        final int priority = product.getPriority();
        // A priority of -1 shows the trial text as it is; any other value is formatted into it
        // plus one, so priority 0 shows 1.
        setBodyText(game.createTextDrawable(
                (priority != -1) ?
                        Strings.formatOne(duration, new Integer(priority + 1)) : duration));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContext().getStoreManager().removeListener(this);
    }
}
