/*
 * Builds a menu screen with a social and link grid (1613), a store panel (1612) and two
 * single-button panels (1611, 1610). createControls fills each container that exists from the app
 * info, the cloud services, the store catalog and a string list. onButtonAction maps a button
 * event to a target id, highlighting or promoting related buttons on the way. Store-panel events
 * go through resolveLevelsetAction, which first checks the stereo 3D offer and then promotes a
 * levelset key when the player is close to the required score of the first closed levelset.
 */
package app.ui2;

import app.config.AppConfig;
import app.consent.ActionButton;
import app.consent.ActionEvent;
import app.consent.ActorBase;
import app.consent.MenuElement;
import app.consent.ResourceInfo;
import app.game.GameContext;
import app.game.GameScene;
import app.game.SceneInfo;
import app.content.ImageResource;
import app.media.TextTemplate;
import app.menu.ButtonGrid;
import app.menu.ButtonPanel;
import app.menu.IndexedButton;
import app.menu.LinkButton;
import app.menu.MenuScreen;
import app.menu.ProductButton;
import app.menu.SocialButton;
import app.render.SurfaceRenderer;
import app.scene5.CloudServiceBase;
import store.Product;
import store.StoreManager;
import app.text2.Strings;
import game.GameManager;
import game.ItemGroup;
import game.LevelGroup;
import game.LevelStatsCollector;

public class ExtrasMenuScreen extends MenuScreen
{

    /**
     * Each constant takes the next id from MenuElement's counter once, at class initialisation,
     * and every instance shares these values.
     */
    protected static final int RATE_APP_BUTTON = MenuElement.nextId();
    protected static final int FACEBOOK_BUTTON = MenuElement.nextId();
    protected static final int TWITTER_BUTTON = MenuElement.nextId();
    protected static final int SERVICE_BUTTON = MenuElement.nextId();
    protected static final int GOOGLE_BUTTON = MenuElement.nextId();
    protected static final int AMAZON_BUTTON = MenuElement.nextId();
    protected static final int REMOVE_ADVERTS_BUTTON = MenuElement.nextId();
    protected static final int STEREO_3D_BUTTON = MenuElement.nextId();
    protected static final int LEVELSET_KEY_BUTTON = MenuElement.nextId();
    protected static final int MORE_GAMES_BUTTON = MenuElement.nextId();
    protected static final int PANEL_1610_BUTTON = MenuElement.nextId();
    protected static final int PANEL_1611_BUTTON = MenuElement.nextId();
    private final GameContext game;
    /**
     * Ids of the unlock IndexedButtons from createControls. The field stays null when that list
     * was not built, and onButtonAction then skips the unlock highlighting.
     */
    private int[] unlockIds;
    /**
     * Ids of the link buttons built from the app info's link list, one per link, allocated again
     * on each createControls call.
     */
    private int[] levelsetButtonIds;
    /**
     * Share of a closed levelset's required score that must be reached before its key is promoted;
     * the constructor sets 0.5.
     */
    private float minCompletionRatio;
    /**
     * Finished game worlds needed before the more-games prompt can show; the constructor sets 5.
     */
    private int minGamesFinished;

    public ExtrasMenuScreen(GameContext gamecontext, ResourceInfo aresourceinfo[])
    {
        super(new LevelConfig(gamecontext), gamecontext.getStoreData(), 530);
        minGamesFinished = 5;
        minCompletionRatio = 0.5F;
        game = gamecontext;
        // A null resource array leaves the containers unloaded here.
        if(aresourceinfo != null)
            loadContainers(aresourceinfo);
    }

    protected boolean hasFinishedEnoughGames(GameContext gamecontext)
    {
        AppConfig configutil = gamecontext.getApp().getState().getValues();
        // A missing count reads as 0. With the default of 5, four finished worlds give false and
        // five give true.
        return configutil.getIntOr("NUM_GAME_WORLDS_FINISHED", 0) >= minGamesFinished;
    }

    /**
     * Returns the stereo button id when resolveStereoButton yields one; otherwise it promotes the
     * store buttons and returns -1.
     */
    protected int resolveLevelsetAction(ActionEvent event)
    {
        ActorBase deloadcomponent = getContainer(1612);
        // The stereo offer comes first: any id it returns ends the method before any promotion.
        int i = resolveStereoButton(STEREO_3D_BUTTON);
        if(i != -1) return i;
        // Every path that reaches this point promotes the remove-adverts button.
        promote(REMOVE_ADVERTS_BUTTON);
        // Screen 540 stops here with -1, skipping the levelset promotions.
        if(event.screenId == 540) return i;
        GameManager levelgroup = getCore().getCurrentWorld();
        if((levelgroup instanceof LevelGroup))
        {
            LevelGroup levelgroup1 = (LevelGroup)levelgroup;
            int j = levelgroup1.getLevelsetCount();
            // Stats of all levelsets are collected into one collector, whose scoreBonus is
            // compared with each closed levelset's required score.
            LevelStatsCollector roundstats = new LevelStatsCollector(null);
            levelgroup1.collectStats(roundstats, 0, j);
            // Counts the closed levelsets seen so far; any count above zero promotes the levelset
            // key button at the end.
            int k = 0;
            for(int l = 0; l < j; l++)
            {
                ItemGroup levelsetgroup = levelgroup1.getLevelset(l);
                if(!levelsetgroup.isOpen())
                {
                    // The key uses a 1-based index, so levelset 0 looks up the key built from
                    // "levelset_key_open" and "1".
                    ProductButton buyactionintentimpl = (ProductButton)findElementByKey(deloadcomponent, StoreProducts.indexedKey("levelset_key_open", l));
                    // only the first closed levelset may have its key promoted
                    if(buyactionintentimpl != null && !buyactionintentimpl.getProduct().isPurchased() && k == 0)
                    {
                        int i1 = levelsetgroup.getRequiredScore();
                        // A required score of 0 skips the promotion and keeps the ratio from
                        // dividing by zero.
                        if(i1 != 0)
                        {
                            int j1 = roundstats.scoreBonus;
                            float f = (float)j1 / (float)i1;
                            // With a required score of 1000, a score of 600 gives 0.6 and is
                            // promoted, a score of 400 gives 0.4 and is not, and a score of 1000
                            // is not promoted because the requirement is already met.
                            if(j1 < i1 && f >= minCompletionRatio)
                                promote(buyactionintentimpl.getElementId());
                        }
                    }
                    k++;
                }
            }

            // This promotion happens whenever any levelset is closed, whether or not its key was
            // bought.
            if(k > 0)
                promote(LEVELSET_KEY_BUTTON);
        }
        // The result is -1 on this path, since any other value already returned at the top.
        return i;
    }

    /**
     * Adds a social button to the grid only when the cloud has a child service under this name
     * whose default button id is not -1; otherwise nothing is added.
     */
    private void addSocialButton(int i, String s)
    {
        CloudServiceBase iclientservice = game.getCloud().findChild(s);
        if(iclientservice == null || iclientservice.getDefaultButtonId() == -1)
            return;
        ActorBase deloadcomponent = getContainer(1613);
        addElement(new SocialButton(this, deloadcomponent, i, iclientservice, 1660, 0));
    }

    @Override
    protected ActorBase createScreenForId(ResourceInfo resourceinfo)
    {
        // Unknown container ids give null. 1610 and 1611 build the same ButtonPanel, but only 1610
        // gets flag 16.
        int i = resourceinfo.getId();
        switch(i)
        {
        case 1612:
            return new ButtonPanel(this, i, resourceinfo.getCount(), resourceinfo.getWeight());

        case 1613:
            return new ButtonGrid(this, i, resourceinfo.getCount(), resourceinfo.getWeight());

        case 1610:
        case 1611:
            ButtonPanel actorshape = new ButtonPanel(this, i, resourceinfo.getCount(), resourceinfo.getWeight());
            if(i == 1610)
                actorshape.addFlag(16);
            return actorshape;
        }
        return null;
    }

    protected boolean shouldShowMoreGamesPrompt(GameContext gamecontext)
    {
        SceneInfo objinfo = gamecontext.getAppInfo();
        // The checks run left to right and stop at the first false one, so Material.shouldPrompt,
        // with the more-games status, time and duration keys, is consulted only when a URL exists
        // and enough worlds are finished.
        return objinfo != null && objinfo.getMoreGamesUrl() != null && hasFinishedEnoughGames(gamecontext) && Material.shouldPrompt(gamecontext, "MoreGamesStatus", "MoreGamesPromptTimeLast", "MORE_GAMES_PROMPT_LATER_DURATION", "MORE_GAMES_PROMPT_DONE_DURATION", "MORE_GAMES_PROMPT_LATER_NUM_LEVELS_COMPLETED");
    }

    /**
     * Returns the target for a button event, or -1 for none, chosen by the container the event
     * came from.
     */
    @Override
    protected int onButtonAction(final ActionEvent event)
    {
        final StoreManager actionintent = getStoreController();
        game.syncState();
        // Levelset and stereo resolution run only when a store controller exists and reports
        // ready.
        boolean flag = actionintent != null && actionintent.isReady();
        final int action = event.screenId;
        final int view = event.containerId;
        int i = -1;
        if(view == 1613)
        {
            // With action 551 and the settings screen disabled, the five social and link buttons
            // are highlighted and the settings target is returned.
            if(shouldSkipSettings(action))
            {
                highlight(GOOGLE_BUTTON);
                highlight(AMAZON_BUTTON);
                highlight(FACEBOOK_BUTTON);
                highlight(TWITTER_BUTTON);
                highlight(RATE_APP_BUTTON);
                i = MenuElement.settingsTargetId;
            }
            else
            if(action == 556)
                i = MenuElement.mainTargetId;
        }
        else
        if(view == 1612)
        {
            final GameScene objentry = event.getScene();
            // A locked sprite returns -1 before any highlighting.
            if(objentry != null && objentry.isSpriteLocked())
                return i;
            // The more-games highlight needs the button, which exists only when the app info had a
            // more-games URL.
            if(findElement(MORE_GAMES_BUTTON) != null && shouldShowMoreGamesPrompt(getCore().getContext()))
                highlight(MORE_GAMES_BUTTON);
            if(flag)
            {
                i = resolveLevelsetAction(event);
                // When the store is ready and no stereo id came back, the store target is the
                // fallback.
                if(i == -1)
                    i = MenuElement.storeTargetId;
            }
            // Unlock buttons are highlighted whether or not the store is ready, with the same
            // store-target fallback.
            if(unlockIds != null)
            {
                for(int j = 0; j < unlockIds.length; j++)
                    highlight(unlockIds[j]);

                if(i == -1)
                    i = MenuElement.storeTargetId;
            }
        } else if(view == 1611)
            i = PANEL_1611_BUTTON;
        else
        if(view == 1610)
            i = PANEL_1610_BUTTON;
        return i;
    }

    /**
     * Returns the given id only on first arrival just past the unlock level. Example: unlock level
     * 4 means level 5, stage 0, with 5 as the highest level reached. From level 6 on, it only
     * highlights; earlier levels return -1. A current world that is not a LevelGroup returns -1.
     */
    protected int resolveStereoButton(int i)
    {
        // Every check below returns -1 without highlighting. The stereo feature must be enabled in
        // the config, a store controller and an unbought "stereoscopic_3d" product must exist, and
        // the renderer must have stereo on.
        GameCore stackmobcontroller = (GameCore)game.getApp();
        if(!stackmobcontroller.getConfig().getBoolean("STEREO_3D_ENABLED"))
            return -1;
        StoreManager actionintent = getStoreController();
        if(actionintent == null)
            return -1;
        Product product = actionintent.getCatalog().findProduct("stereoscopic_3d");
        if(product == null || product.isPurchased())
            return -1;
        SurfaceRenderer displayshader = game.getRenderer();
        if(displayshader == null || !displayshader.getStereoSettings().isEnabled())
            return -1;
        GameManager world = stackmobcontroller.getCurrentWorld();
        if(!(world instanceof LevelGroup))
            return -1;
        LevelGroup levelgroup = (LevelGroup)world;
        int j = levelgroup.getCurrentLevelNumber();
        int k = product.getUnlockLevel();
        if(j == k + 1 && levelgroup.getCurrentStage() == 0 && levelgroup.getHighestLevelNumber() == k + 1)
            return i;
        if(j > k + 1)
            highlight(i);
        return -1;
    }

    protected final GameCore getCore()
    {
        // Assumes the app behind the context is a GameCore; any other type fails the cast.
        return (GameCore)game.getApp();
    }

    @Override
    protected void onUpdate()
    {
        super.onUpdate();
    }

    protected boolean shouldSkipSettings(int i)
    {
        // GameCore's defaults set SETTINGS_SCREEN_ENABLED to false, so by default this is true for
        // action 551.
        return i == 551 && !getCore().getConfig().getBoolean("SETTINGS_SCREEN_ENABLED");
    }

    @Override
    protected void createControls()
    {
        super.createControls();
        SceneInfo objinfo = game.getAppInfo();
        ActorBase deloadcomponent = getContainer(1613);
        ActorBase deloadcomponent1 = getContainer(1612);
        ActorBase deloadcomponent2 = getContainer(1611);
        ActorBase deloadcomponent3 = getContainer(1610);
        // Each group of buttons is added only when its target container exists.
        if(deloadcomponent != null)
        {
            if(objinfo != null)
            {
                String s = objinfo.getRateAppUrl();
                if(s != null)
                    addElement(new LinkButton(this, deloadcomponent, RATE_APP_BUTTON, new ImageResource(context, 1918989413), s, 1651, 1));
                int j = objinfo.getLinkCount();
                if(j > 0)
                {
                    // The link count sizes the id array. Each link button gets a fresh id, plus
                    // the image and text resources the app info gives for that index.
                    levelsetButtonIds = new int[j];
                    for(int j1 = 0; j1 < j; j1++)
                    {
                        levelsetButtonIds[j1] = MenuElement.nextId();
                        addElement(new LinkButton(this, deloadcomponent, levelsetButtonIds[j1], new ImageResource(context, objinfo.getLinkImageId(j1)), context.getString(objinfo.getLinkTextId(j1)), 1651, 0));
                    }

                }
            }
            // Each of the four social services may be skipped by addSocialButton.
            addSocialButton(FACEBOOK_BUTTON, "FACEBOOK");
            addSocialButton(TWITTER_BUTTON, "TWITTER");
            addSocialButton(GOOGLE_BUTTON, "GOOGLE");
            addSocialButton(AMAZON_BUTTON, "AMAZON");
        }
        if(objinfo != null && deloadcomponent1 != null)
        {
            String s1 = objinfo.getMoreGamesUrl();
            // The more-games button is created only with a URL, which also gates its highlight in
            // onButtonAction.
            if(s1 != null)
                addElement(new LinkButton(this, deloadcomponent1, MORE_GAMES_BUTTON, new ImageResource(context, 1836020327), s1, 1657, 0));
        }
        StoreManager actionintent = getStoreController();
        // The service and product buttons all need a store controller.
        if(actionintent != null)
        {
            if(objinfo != null)
            {
                String s2 = objinfo.getServiceUrl();
                if(s2 != null)
                {
                    AppConfig configutil = actionintent.getFeatureFlags();
                    // The service button needs a service URL, the SERVICE_NAME_TEXT_ID feature
                    // flag and the grid container. Its label fills the template with that text id.
                    if(configutil.contains("SERVICE_NAME_TEXT_ID"))
                    {
                        TextTemplate deladjusttimer = new TextTemplate(context, new ImageResource(context, 1886742373), new int[] {
                            configutil.getInt("SERVICE_NAME_TEXT_ID")
                        });
                        if(deloadcomponent != null)
                            addElement(new LinkButton(this, deloadcomponent, SERVICE_BUTTON, deladjusttimer, s2, 1651, 0));
                    }
                }
            }
            if(deloadcomponent1 != null)
            {
                // These product names match the ones StoreProducts.createProduct builds.
                addProductButton(REMOVE_ADVERTS_BUTTON, deloadcomponent1, 0, "remove_adverts");
                addProductButton(LEVELSET_KEY_BUTTON, deloadcomponent1, 0, "skeleton_key_levelset");
                addProductButton(STEREO_3D_BUTTON, deloadcomponent1, 0, "stereoscopic_3d");
            }
        }
        String as[] = Strings.readStrings(context, 1869951024, 0);
        // Unlock buttons exist only when the string list loads, container 1612 exists and the home
        // scene has screen 600. Each button gets its string index.
        if(as != null && deloadcomponent1 != null && game.getHomeScene().findLayout(600, 0) != null)
        {
            // The string list's length sets the number of unlock buttons.
            int k = as.length;
            int ai[] = new int[k];
            for(int i = 0; i < ai.length; i++)
            {
                ai[i] = MenuElement.nextId();
                addElement(new IndexedButton(this, deloadcomponent1, ai[i], 1656, 0, i));
            }

            // The ids are stored only after every button is added; when the condition above fails,
            // the field keeps its earlier value.
            unlockIds = ai;
        }
        // Each single-button panel gets its action button only when that container exists.
        if(deloadcomponent2 != null)
            addElement(new ActionButton(this, deloadcomponent2, PANEL_1611_BUTTON, 1658, 0));
        if(deloadcomponent3 != null)
            addElement(new ActionButton(this, deloadcomponent3, PANEL_1610_BUTTON, 1659, 0));
    }
}
