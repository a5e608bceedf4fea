package app.scene;

import app.collection.EntityList;
import app.game.GameScene;
import app.scene3.SceneNode;
import text.DefaultFont;
import app.text2.Strings;
import font.render.Color;
import ui.scene.AnimatedView;
import ui.scene.DecoratedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;

/**
 * A variant of {@link TutorialMenuScene} with a button that starts the game
 * world.
 */
public class TutorialGameWorldScene extends TutorialMenuScene {
    private boolean
        autoStart ;
    private String
        title;
    /** The button that launches the game scene. */
    private AnimatedView
        startButton ;

    /**
     * Constructs the tutorial scene.
     * @param context
     *      the host that creates the scene.
     * @param id
     *      the scene's ID to pass to the scene manager.
     * @param args
     *      the scene configuration; its value is the entity list.
     */
    public TutorialGameWorldScene(HomeScene context, int id, int flags, SceneArgs args) {
        super(context, id, flags, args, (EntityList)args.value, 1);
        // autoStart is set true here, so createContent2 always builds the start button and
        // shouldAutoStart is not evaluated.
        this.autoStart = true;
        setName("SceneGameWorldOrTutorial");
        setOverlayStyle(getGame().createDrawable(1852142709));
        this.title = getStrings().getString(1886155893);
    }

    @Override
    protected boolean canAttachChild(SceneNode child) {
        boolean processed = super.canAttachChild(child);
        if (!processed && (child == startButton)) {
            final GameScene container = getScenePanel();
            // The start button runs action 556 once.
            container.runActionOnce(556);
            processed = true;
        }
        return processed;
    }
    @Override
    protected final DefaultFont getTutorialElement(int subtype) {
        final DefaultFont
            tutorial = super.getTutorialElement(subtype);
        // Each tutorial fragment is formatted into the title string loaded in the constructor.
        return getGame().createTextDrawable(
            Strings.formatOne(title, tutorial));
    }
    /** Whether the start button is offered when autoStart is off; by default it is not. */
    protected boolean shouldAutoStart() {
        return false;
    }

    /** The colour of the start button. */
    protected Color createHighlightColor() {
        return createHeaderDecor();
    }

    /** Extension point for decorating the start button before it is placed. */
    protected void addStartExtras(AnimatedView button) {
    }

    /** Places the start button at the end of the tutorial list. */
    protected void attachStartLabel(DecoratedView layout, Color style) {
        layout.appendChild(startButton);
    }

    @Override
    protected SceneNode createContent2() {
        final PagerView
            container = (PagerView)super.createContent2();
        /* add a button that starts the game. */
        if (autoStart || shouldAutoStart()) {
            final Color
                highlightStyle = this.createHighlightColor();
            final AnimatedView
                button   = createSceneWith(1,
                    getGame().createDrawable(1886153829),
                    /*role*/highlightStyle);
            button.setDepth(-1);
            addStartExtras(button);
            startButton   = button;
            // getView() must return a DecoratedView or this cast fails.
            attachStartLabel((DecoratedView)getContainer(), highlightStyle);
        }
        return container;
    }
}
