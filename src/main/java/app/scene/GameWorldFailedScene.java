package app.scene;

import app.draw.DrawList;
import app.game.GameScene;
import app.game.SceneConfig;
import app.game.SceneRequest;
import game.GameStructLevel;
import game.LevelGroup;
import game.LevelScreen;
import app.scene3.Container;
import app.scene3.SceneNode;
import app.ui2.GameCore;
import font.render.Color;
import store.Product;
import store.ProductUpdate;
import store.ProductUpdateListener;
import store.StoreCatalog;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.ReplaceListener;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.SceneController;
import ui.scene.ValueView;

/**
 * An overlay scene shown when a level of the game world has been failed. It
 * offers buttons to retry or leave, and optionally to buy a level skip.
 */
public class GameWorldFailedScene extends OverlayScene
    implements ReplaceListener, ProductUpdateListener {
    private static final DrawList
        LAYOUT_IDS = new DrawList(new int[]{508, 54, 508, 55, 508, 79});
    /** The child scene for purchasing a level skip, if offered. */
    private final SceneBase
        levelSkipButton;
    /** The level skip product. */
    private final Product
        levelSkipTarget;
    /** The scene's buttons. */
    private AnimatedView
        nextButton, closeButton, exitButton;
    private final SceneBase
        hintButton;
    /** The requests run when the scene is left. */
    protected final SceneRequest
        restartAction,
        returnAction;
    /** The button style and the title color. */
    private Color
        headerBox,
        titleColor;

    public GameWorldFailedScene(HomeScene context, int id, int flags, SceneArgs args, Color titleColor) {
        this(context, id, flags, args, titleColor,
            buildRestartAction(),
            buildReturnAction((GameCore)context.getContext().getGameCore()));
    }

    public GameWorldFailedScene(HomeScene context, int id, int flags, SceneArgs args, Color titleColor, SceneRequest returnAction, SceneRequest restartAction) {
        super(context, id, flags, args);
        this.titleColor =titleColor ;
        this.returnAction = returnAction;
        this.restartAction = restartAction;

        mergeLayer(0, LAYOUT_IDS);
        setLayer(2, 0);
        this.setLayer(3, 0);

        /* offer the level skip product from the store, if any. */
        final GameCore game = (GameCore)getSession();
        final StoreCatalog catalog = getContext().getCatalog();
        final SceneBase levelSkipButton0;
        this.hintButton = null;
        final LevelGroup level = (LevelGroup)game.getCurrentWorld();
        // The world is reset before its current cell's grade is read for the skip offer.
        level.reset();
        // levelSkipTarget stays null without an available store, and the listener is only
        // registered in that case; onDestroy removes it whenever a catalog exists.
        if ((catalog != null) && catalog.isAvailable()) {
            final Product
                levelPurchase = catalog.getProducts().findProduct("level_skip");
            this.levelSkipTarget = levelPurchase;
            if(levelPurchase != null) {
                /* only offer the skip while the current cell has no result grade. */
                final GameStructLevel failedLevel = level.getCurrentCell();
                // -1 means the cell has no result grade; only then is the skip scene created.
                // Otherwise levelSkipButton stays null and onReplaced adds no skip button.
                final boolean displayRetryButton = failedLevel.getResultGrade() == -1;
                levelSkipButton0 = displayRetryButton ?
                    createChild(530, 0, SceneArgs.of(levelPurchase)) :
                    null;
            }
            else levelSkipButton0 = null;
            catalog.addListener(this);
        }
        else {
            levelSkipTarget = null;
            levelSkipButton0 = null;
        }
        this.levelSkipButton = levelSkipButton0;
        setAbbreviatedTitle("SceneGameWorldFailed");
    }

    /** Returns the default request run when the scene is exited. */
    public static SceneRequest buildReturnAction(GameCore ui) {
        return SceneRequest.createSimpleRequest(ui.getOrientation());
    }

    /** Returns the default request run by the retry button. */
    public static SceneRequest buildRestartAction() {
        return new SceneRequest(1,
            new SceneConfig(556));
    }
    @Override
    protected boolean canAttachChild(SceneNode child) {
        boolean processed = super.canAttachChild(child);
        if (!processed) {
            final GameScene panel = getScenePanel();
            // nextButton is only created when levelSkipButton is non-null, so the skip scene
            // exists whenever child is nextButton.
            if ((child == nextButton) && levelSkipButton.isIdle()) {
                /* show the level skip scene. */
                this.getSession().getSceneManager().setRootSprite(levelSkipButton);
                processed = true;
            }
            if (!processed) {
                // && binds tighter than ||: this matches the exit button, the next button, or any
                // type 508 node of subtype 7. A next button whose skip scene is not idle lands
                // here.
                if((child == exitButton) || (child == nextButton) ||
                    (child.getType() == 508) &&
                    (child.getSubtype() == 7)
                ) {
                    exitScene();
                    processed = true;
                }
                else if (child == closeButton) {
                    /* reset the world's current level before running the action. */
                    ((GameCore)this.getSession()).getCurrentWorld().reset();
                    // The world is reset first, then returnAction runs.
                    panel.runAction(returnAction);
                    processed = true;
                }
            }
        }
        return processed;
    }
    @Override
    protected boolean handleBackKey() {
        return exitScene();
    }

    /** Extension point for adding inner widgets to the main body, directly
     * above the buttons. */
    protected void addExtras(ValueView games, Color itemStyle,
                             Color titleColor
    ) { /* extension point. */ }
    protected void addTitle(PagerView panel, ValueView games, Color titleColor) {
        setOverlayStyle(
            getGame().createDrawable(1920234105) );
    }

    /** Returns the hint button.
     * @return A new {@link AnimatedView}, or {@code null} if there is no such button.
     */
    protected AnimatedView createHintButton(Color style) {
        return createSceneWith(55,
            getGame().createDrawable(1852796783), style);
    }
    /** Returns the button that opens the level skip scene. */
    protected AnimatedView createSkipButton(Color style) {
        return createSceneWith(79, null, style);
    }
    @Override
    public void onProductUpdate(ProductUpdate event) {
        // Only a completed update for the skip product closes the scene, and only while it is the
        // panel's active sprite.
        if (event.product == levelSkipTarget
            && event.isCompleted()
            && (getScenePanel().getActiveSprite() == this )
        ) {
            exitScene();
        }
    }

    /** Returns the retry button.
     */
    protected AnimatedView createRetryButton(Color style) {
        return createSceneWith(54,
            getGame().createDrawable(2036691827), style);
    }

    protected SceneNode createEmptyContent() {
        return getGame().createDefaultLayout();
    }
    /** Runs the exit request unless an action is pending.
     * @return whether the request was run.
     */
    protected boolean exitScene() {
        // Runs restartAction unless the panel has an action pending. The false result is passed on
        // by handleBackKey as an unhandled back key.
        final GameScene panel = getScenePanel();
        if (!panel.hasPendingAction()) {
            panel.runAction(restartAction);
            return true;
        }
        return false;
    }
    @Override
    protected SceneNode createContent2() {
        final SceneController game = getGame();
        final PagerView scrolledView = this.getActiveChild();
        final ValueView games = (ValueView)game
            .createNode(505, 0);
        final Color itemStyle = game.getColor(9);
        addTitle(scrolledView, games, titleColor);
        addExtras(games, itemStyle, titleColor);
        // headerBox must be set before onReplaced below, which styles its buttons with it.
        headerBox = game.getColor(7);

        final SceneNode content = createEmptyContent();
        if (content!=null) {
            // Both arguments are the same container, so the retry, hint and skip buttons all land
            // in content, in that order.
            onReplaced(content, content);
            games.appendChild( content );
        }
        else scrolledView.drawIndicator( this );
        // exitButton is created by onReplaced, so without content it stays null and the flags are
        // skipped.
        if (exitButton != null) {
            exitButton.peekController().setFlags(65541);
        }
        scrolledView. setPendingChild (games);
        return scrolledView ;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((GameCore)getSession()).refreshState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final StoreCatalog catalog = getContext().getCatalog();
        if(catalog != null) {
            catalog.removeListener( this );
        }
    }

	@Override
	public void onShown() {
		super.onShown();
		// When this flag check holds the scene leaves at once; otherwise a level still running is
		// ended.
		if (checkFlags(3, 262144)) {
			exitScene();
		} else {
			/* end the current level if it is still running. */
			final GameCore ui = (GameCore)getSession();
			final LevelScreen level = ui.getCurrentWorld().getCurrentLevel();
			if(level != null && level.isRunning()) {
				level.onEnd();
			}
		}
	}
    @Override
    public void onReplaced(Container nextContent, Container oldContent) {
        // The retry and skip buttons go to oldContent, the hint button to nextContent.
        closeButton = createRetryButton(headerBox);
        if (closeButton != null) oldContent.appendChild(closeButton);
        
        exitButton = createHintButton(headerBox);
        if (exitButton != null) nextContent.appendChild(exitButton);
        if (levelSkipButton != null) {
            nextButton = createSkipButton(headerBox);
            if (nextButton != null) oldContent.appendChild(nextButton);
        }
    }
}
