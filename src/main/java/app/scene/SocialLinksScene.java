package app.scene;

import app.draw.DrawList;
import app.game.GameContext;
import app.scene3.Container;
import app.scene5.CloudServiceBase;
import app.ui.layout.ScrollableRowLayout;
import app.util.ObjectFactory;
import font.render.Color;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.SceneController;

/**
 * A menu scene showing the buttons of a social client and of the external
 * link services.
 */
public class SocialLinksScene extends ListSceneBase {
    /** The layout IDs of the external link buttons. */
    public static final DrawList
        SOCIAL_LAYOUT = new DrawList(new int[]{508, 34, 508, 35});

    /** The scene's social client. */
    private final CloudServiceBase socialClient;

    /**
     * Constructs a social links screen.
     * @param context
     *      the host that creates the scene.
     * @param id
     *      the scene's ID to pass to the scene manager.
     * @param flags
     *      the scene's initial flags.
     * @param args
     *      the scene arguments; their value is the social client.
     */
    public SocialLinksScene(HomeScene context, int id, int flags, SceneArgs args) {
        super(context, id, flags, args);
        // args.value must hold the CloudServiceBase; buildList and addNextItem call methods on
        // socialClient, so a null value fails there rather than here.
        socialClient = (CloudServiceBase)args.value;
        final DrawList
            listLayout = new DrawList(16, 32);
        // Every possible social button layout is listed up front, whatever flags later choose
        // which buttons appear.
        fillButtonLayout(listLayout, getContext());
        mergeLayer(0, listLayout);
    }

    /**
     * Appends the social buttons picked by flags to list. Bit 0x01 adds button 34 when the social
     * node has labels, 0x04 adds button 35 when it has painters, 0x40 adds button 125 when it has
     * achievement posters, 0x08 puts 34 and 35 in one row when both exist, and 0x80 adds the
     * FACEBOOK client's button. Nothing is added while the external links setting is off.
     */
    public static void addSocialButtons(SceneBase scene, Container list, Color style, int flags) {
        final ObjectFactory game = scene.getGame();
        final GameContext context = game.getContext();
        final boolean
            showLinks = context.getGameCore()
                .getSettings().getFlag(
                    "EXTERNAL_LINKS_ENABLED",
                    2);
        if (showLinks) {
            final app.scene5.SceneNode socialNode = context.getSocialNode();
            AnimatedView linkButton = null, infoButton = null, settingsButton = null;
            if (((flags & 1) != 0)
                && (socialNode.getLabelCount() > 0)) {
                linkButton = scene.createSceneWith(34, null, style);
            }
            if (((flags & 4) != 0)
                && (socialNode.getPainterCount() > 0)) {
                infoButton = scene.createSceneWith(35, null, style);
            }
            if (((flags & 0x40) != 0)
                && (socialNode.isAchievementPostingEnabled() > 0)) {
                settingsButton = scene.createSceneWith(125, null, style);
            }
            final boolean
                relocatedButtons = ((flags & 8) != 0) & (infoButton != null)
                    & (linkButton != null);
            // Only the link and info buttons go into the shared row; the settings button is
            // always appended as a separate item.
            if (relocatedButtons) {
                /* put both buttons into one row. */
                final int
                    direction = game.getPool().lookup("listDirectionDefault");
                final ScrollableRowLayout
                    topLayout = (ScrollableRowLayout)game.createSimpleObject(23);
                // The row runs across the default list direction: direction 0 gives axis 1, any
                // other value 0. Spacing is half the style height, e.g. 40 gives 20.
                topLayout.configureSimple(
                    direction == 0 ? 1 : 0, style.getAdvance()*.5f, 36);
                topLayout.setLayer(2, false);
                topLayout.appendChild(linkButton);
                topLayout.appendChild(infoButton);
                list.appendChild(topLayout);
                if (settingsButton != null) list.appendChild(settingsButton);
            }
            else {
                /* create an item for each button separately. */
                if (linkButton != null) list.appendChild(linkButton);
                if (infoButton != null) list.appendChild(infoButton);
                if (settingsButton != null) list.appendChild(settingsButton);
            }
            if ((flags & 0x80) != 0) {
                /* add the Facebook client's button, if there is one. */
                final CloudServiceBase client = socialNode.findChild("FACEBOOK");
                if (client != null) {
                    final AnimatedView linkButton0 = client.createDefaultButton(scene, false);
                    if (linkButton0 != null) list.appendChild(linkButton0);
                }
            }
        }
    }

    /**
     * Adds the layout IDs of the social buttons and of each service's
     * button subtypes.
     * @param layout
     *      the list to add to.
     * @param context
     *      the game context holding the social services.
     */
    public static void fillButtonLayout(DrawList layout, GameContext context) {
        // These three IDs are added for every call, regardless of which services exist.
        layout .add(508, 34);
        layout .add(508, 35);
        layout .add(508, 125);
        final app.scene5.SceneNode socialNode = context.getSocialNode();
        /* iterate over the external-link services and find their button types. */
        for (int i = 0, n = socialNode.isCloudClientEnabled(); i < n; ++i) {
            // A lookup yields -1 when the service lacks that subtype; those are skipped, so each
            // service adds zero to three IDs.
            final CloudServiceBase client = socialNode.getChild(i);
            final int
                settingsType    = client.getConfig().lookup("BUTTON_SUBTYPE_SETTINGS"),
                signInType      = client.getConfig().lookup("BUTTON_SUBTYPE_SIGNIN"),
                homeType        = client.getConfig().lookup("BUTTON_SUBTYPE_HOME");
            if (settingsType != -1) layout.add(508, settingsType);
            if (signInType != -1) layout.add(508, signInType);
            if (homeType != -1) layout.add(508, homeType);
        }
    }
    /**
     * Adds the next item to the given container.
     *
     * @param index
     *      the item index, starting from zero.
     * @param list
     *      the top-level list to which to append children.
     * @param style
     *      the current list style.
     *
     * @return whether to add the next item.
     */
    @Override
    protected boolean addNextItem(int index, Container list, Color style) {
        final GameContext game = getContext();
        boolean next = true;
        switch (index) {
            case 0:
                // Mask 0x7d keeps bits 0x01, 0x04, 0x08, 0x10, 0x20 and 0x40 and clears 0x02 and
                // 0x80, so this scene never adds the FACEBOOK client's button.
                final int
                    socialFlags = game.getGameCore().getSettings().lookup("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS")
                        & 0x7d;
                addSocialButtons(this, list, style, socialFlags);
                break;
            case 1:
                // Item 1 is the client's own menu button and the last item; returning false ends
                // the list.
                final AnimatedView linkButton = socialClient.createDefaultButton(this, false);
                if (linkButton != null) list.appendChild(linkButton);
                next = false;
        }
        return next;
    }

    /**
     * Builds the list and titles the scene with the social client's
     * {@code "TEXTID_TITLE"} text.
     *
     * @param game
     *      the game context used to access the resources.
     *
     * @return the constructed widget.
     */
    @Override
    protected PagerView buildList(GameContext game) {
        final SceneController controller = getGame();
        final PagerView listRoot = super.buildList(game);
        /* set the scene's header to the social client's title. */
        setOverlayStyle(controller.createDrawable(
            socialClient.getConfig().lookup("TEXTID_TITLE")));
        return listRoot;
    }

    public final CloudServiceBase getSocialClient() {
        return socialClient;
    }
}
