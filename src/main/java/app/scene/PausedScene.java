package app.scene;

import app.draw.DrawList;
import app.game.GameScene;
import game.LevelGroup;
import game.StandardLevelScreen;
import app.scene3.Container;
import app.scene3.SceneNode;
import app.ui2.GameCore;
import app.ui2.HelpOverlay;
import font.render.Color;
import ui.scene.DecoratedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.SceneController;
import ui.scene.ValueView;

/** A variant of {@link MenuScene} shown while the game is paused. It lists
 * buttons added one after another by {@link #addLayer}. */
public class PausedScene extends MenuScene {
    /** The menu's button IDs. */
    private final DrawList
        menuButtonIds = new DrawList(new int[]{508, 41, 508, 42, 508, 43, 508, 44, 508, 45, 508, 47, 508, 48, 508,
            46, 508, 20, 508, 21});

    /** A value applied to the list after its last row, if non-zero. */
    private float
        fadeAmount;

    /** The child scene shown for button 42. */
    private SceneBase
        resumeButton;
    /** The child scene shown for button 43. */
    private SceneBase
        quitButton;
    /** The layout type of each row, or -1 to add buttons to the container
     * directly. */
    private int
        selectedLayer = -1;
    private final boolean
        stopOnEnd;
    /** Whether the hint item is offered. */
    private final boolean
        hasHint;
    /**
     * Constructs the pause menu.
     * @param controller
     *      The host that creates the scene.
     * @param args
     *      The scene arguments.
     * @param hasHint0
     *      Whether to offer the hint item.
     */
    public PausedScene(HomeScene controller, int entityId, int flags, SceneArgs args
        , boolean hasHint0) {
        super(controller, entityId, flags, args);
        this.hasHint = hasHint0;
        stopOnEnd = false;
        mergeLayer(0, menuButtonIds);
        // Both child scenes are built up front; canAttachChild falls back to actions 538 and 537
        // only when they are null.
        this.resumeButton = createChild(538,0, new SceneArgs());
        this.quitButton   = createChild(537,0, new SceneArgs());
        setAbbreviatedTitle( "SceneGamePaused");
    }

    @Override
    public void onLayoutFinished() {
        super.onLayoutFinished();
    }

    @Override
    protected boolean canAttachChild(SceneNode child) {
        boolean processed = super.canAttachChild(child);
        if (!processed) {
            final GameCore session = (GameCore)getSession();
            final GameScene container = getScenePanel();
            // Subtypes match the IDs passed to createSceneWith: 41 play, 42 resume, 43 quit, 48
            // home.
            switch (child.getSubtype()) {
            case 43:
                if(isRetrying)
                session.restartGame();
                else {
                    final SceneBase button = quitButton;
                    if(button != null) {
                        container.setRootSprite(button);
                    }
                    else container.runActionOnce(537);
                }
                processed = true;
                break;
            case 42:
                // The level group resets before either branch runs.
                getLevelGroup().reset();
                if(isRetrying) {
                    session.showMainMenu();
                }
                else {
                    final SceneBase button = resumeButton;
                    if(button != null) {
                        container.setRootSprite(button);
                    }
                    else container.runActionOnce(538);
                }
                processed = true;
                break;
            case 48:
                // The back key is handled first, then the current level must be a
                // StandardLevelScreen or the cast fails.
                this.handleBackKey();
                ( (StandardLevelScreen)getLevelGroup().getCurrentLevel()).setState(
                        3,
                        4);
                processed = true;
                break;
            case 41:
                // Returns handleBackKey's result, which is always true.
                return handleBackKey();
            default:
                break;
            }
        }
        return processed;
    }
    /**
     * Closes the menu in response to a back-key.
     */
    @Override
    protected boolean handleBackKey() {
        // The back key is reported handled even when openMenu starts nothing because an action is
        // pending.
        openMenu();
        return true;
    }
    /** Adds the menu's items to the given container, one row per item when
     * the container is a {@link ValueView}.
     *
     * @param forms the container to fill.
     */
    protected void addLayers(Container forms) {
        final SceneController controller = getGame();

        // Each item gets its own sized layout, attached through attachAndRefresh; fadeAmount is
        // applied once, after the item that returns false.
        if (forms instanceof ValueView) {
            final ValueView
                pane = (ValueView)forms;
            int i = 0;
            while (true) {
                final DecoratedView
                    button = controller.createSizedLayout(0, 0, 0, 0);
                boolean hideFirst = addLayer(i++, button, button.getStyle());
                pane.attachAndRefresh( button );
                /* apply `fadeAmount` after the last row. */
                if( !hideFirst && (fadeAmount != 0f) ) pane.applyValue(fadeAmount);
                if (hideFirst != true) {
                    break;
                }
            }
        }
        else {
            final DecoratedView
                column = (DecoratedView)forms;
            int i = 0;
            while (true) {
                // With selectedLayer -1 items go straight into column, and the append below is
                // skipped because button is column.
                final DecoratedView
                    button = (selectedLayer != -1) ?
                        controller.createSizedLayout(0, 0, selectedLayer, 0) :
                        column;
                final boolean cancelAndSchedule = addLayer(i++, button, button.getStyle());
                if (button != column) {
                    column.appendChild(button);
                }
                if (cancelAndSchedule!=true) {
                    break;
                }
            }
        }
    }
    /** Adds the menu's last button. */
    protected void addHomeButton(Container childList, Color style) {
        final SceneNode closeButton = createSceneWith(
            48, getGame().createDrawable(1701079412), style);
        childList.appendChild(closeButton);
    }
    /** Adds the quit button. */
    protected void addQuitButton(Container quitButton, Color style) {
        final SceneNode childList = createSceneWith(
            43, getGame().createDrawable(2020041069), style);
        quitButton.appendChild(childList);
    }
    /**
     * Adds a hint button to a button pane.
     * @param container
     * @param style
     */
    protected void addHintButton(Container container, Color style) {
        final SceneNode button = createSceneWith(
            45,
            getGame().createDrawable(1751477360), style);
        SceneBase.sendMessage(button.peekController(),2, 549, 0);
        container.appendChild(button);
    }
    /**
     * Adds the item with the given index to a control pane.
     * @param index
     * @param container
     * @param style
     * @return whether to add the next item.
     */
    protected boolean addLayer(int index, Container container, Color style) {
        boolean addNext = true;
        // Order: 0 play, 1 resume, 2 quit, 3 hint item, 4 hint button, 5 help overlay, 6 home.
        // Indexes past 6 return true, so item 5 or 6 must return false for the addLayers loops to
        // end.
        switch (index) {
        case 0:
            addPlayButton(container, style);
            
            break;
        case 1:
            addResumeButton(container, style);
            break;
        case 2:
            addQuitButton(container, style);
            break;
        case 3:
            addHintLayer(container, style);
            break;
        case 4:
            addHintButton(container, style);
            break;
        case 5:
            addHelpOverlay(container, style);
            // With stopOnEnd false, as the constructor sets it, the list ends after the help
            // overlay.
            addNext = stopOnEnd;
            break;
        case 6:
            addHomeButton(container, style);
            addNext =  false;
            break;
        }
        return addNext;
    }
    /** Adds the help overlay for the current help state. */
    protected void addHelpOverlay(Container childList, Color style) {
        // The overlay is attached to this scene through HelpOverlay; childList is not used.
        HelpOverlay.attach(this, getHelpState(), style);
    }
    /**
     * Adds the hint item if hints are offered.
     * @param forms
     */
    protected void addHintLayer(Container forms, Color style) {
        if( hasHint ) {
            // The hint item is added only when hasHint is set and createItem returns one.
            final SceneNode item   = this.getGame().createItem(44,
                style, this);
            if ( item != null ) {
                forms.appendChild(item);
            }

        }
    }
    /**
     * Adds the resume button.
     *
     * @param forms      the form to add the button to.
     * @param style     the button style.
     */
    protected void addResumeButton(Container forms, Color style) {
        final SceneNode button = createSceneWith(
            42, getGame().createDrawable(1919251316), style);
        forms.appendChild(button);
    }
    protected void addPlayButton(Container forms, Color style) {
        final SceneNode button = createSceneWith(
            41, getGame().createDrawable(1919251309), style);
        button.peekController().setFlags(65541);
        forms.appendChild(button);
    }
    
    /**
     * Returns the active pager holding a new default layout filled with the
     * menu's items.
     *
     * @return the pager.
     */
    protected PagerView buildPausedContent() {
        final PagerView
            pager = this.getActiveChild();
        final DecoratedView
            container = getGame().createDefaultLayout();
        // The container is registered before addLayers fills it.
        setContainer(container);
        addLayers(container);
        pager.setPendingChild(container);
        return pager;
    }

    private boolean isRetrying;
    /**
     * Goes back to the game world below, on its running level, unless an action is pending.
     * @return {@code true} if the action was started.
     */
    protected boolean openMenu() {
        final GameScene container = getScenePanel();
        if (!container.hasPendingAction()) {
            // The action starts only when none is pending; false tells the caller nothing started.
            container.runCloseAction();
            return true;
        }
        return false;
    }

    protected final LevelGroup getLevelGroup() {
        final GameCore session = (GameCore)getSession();
        return (LevelGroup)session.getCurrentWorld();
    }

    @Override
    protected SceneNode createContent2() {
        final SceneController
            controller = getGame();
        final PagerView
            pager = buildPausedContent();
        setOverlayStyle(controller.createDrawable(1885435251));
        createOverlayLayer(pager);
        return pager;
    }
}
