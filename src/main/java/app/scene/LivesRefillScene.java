package app.scene;

import game.GameManager;
import app.ui2.StoreProducts;
import store.Product;
import store.StoreCatalog;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.ViewParams;

/**
 * A scene with an optional child scene for purchasing a lives refill.
 */
public class LivesRefillScene extends NavigableScene
    {
    private final GameManager
        lifeCounter;
    /** The child scene for purchasing the lives refill product. */
    private final SceneBase
        refillButton;
    /**
     * Constructs the scene.
     * @param controller
     *      The host that creates the scene.
     * @param args
     *      The scene arguments.
     * @param lifeCounter0
     *      The life counter.
     */
    public LivesRefillScene(HomeScene controller, int entityId, int flags, ViewParams args, GameManager lifeCounter0) {
        super(controller, entityId, flags, args);
        this.lifeCounter = lifeCounter0;
        setFlags(2, 128);
        /* create the purchase scene if the store offers a lives refill. */
        final StoreCatalog catalog = controller.getContext().getCatalog();
        final SceneBase refillButton0;
        // refillButton is null when the store is unavailable or has no lives_refill product;
        // onLayerChanged checks for that.
        if( (catalog != null) && catalog.isAvailable() ) {
            final Product

                livesProduct = ((StoreProducts)catalog.getProducts()).findProduct("lives_refill");

            refillButton0 = (livesProduct != null)?
                createChild(530, 0, SceneArgs.of(livesProduct)): null;
        }
        else {
            refillButton0 = null;
        }
        this.refillButton = refillButton0;
    }

    @Override
    protected void onLayerChanged(int newState, int prevState) {
        super.onLayerChanged(newState, prevState);
        // Leaving state 2 saves settings through the refill child, if there is one.
        if(prevState == 2) {
            final SceneBase refillButton0 = this.refillButton;
            if( refillButton0 != null )
                trySaveSettings( refillButton0 );
        }
    }
    @Override
    protected void onStatusChanged(int elapsed) {
        super.onStatusChanged(elapsed);
        // The life counter is refreshed on every status change.
        lifeCounter.tick();
    }
}
