/*
 * Abstract app core that keeps the current game world in a GameState and drives it each frame.
 * drawScene ticks the world, activates the current level and draws it when it is on screen or in
 * demo mode, then passes the location to the scene factory. updateScene updates the factory and
 * the drawn level, finishing the level once nothing is pending. World lifecycle: ensureWorldLoaded
 * starts one through the subclass's getManager only when none exists, restartWorld ends the
 * current one and can start a new one, and disposeRenderer destroys it. Subclasses supply
 * getManager and createSceneFactory.
 */
package app.ui2;

import analytics.SessionTracker;
import app.prefs.PreferenceKeys;
import app.resource.ResourceBank;
import app.config.AppConfig;
import app.config.PropertyFilter;
import app.game.ActionContext;
import app.game.GameApp;
import app.game.GameContext;
import app.game.GameScene;
import app.game.GameSettings;
import app.game.SceneInfo;
import app.game.SceneManager;
import app.game.SceneRequest;
import app.game.ScreenId;
import app.loader.AssetLoader;
import app.draw.DrawList;
import app.nav.PathUtil;
import app.scene.HomeScene;
import app.scene3.GameObject;
import app.scene5.ProfileItem;
import app.scene5.SceneNode;
import app.store.Purchases;
import app.ui.node.Node;
import app.units.SoundChannel;
import app.collection.EntityList;
import font.render.FontManager;
import game.GameManager;
import game.GameManagerLookup;
import game.GameScreen;
import game.GameStatsReporter;
import game.IntValue;
import game.LevelGroup;
import game.LevelScreen;
import game.SaveSerializer;
import game.UpdatingGameScreen;

public abstract class GameCore extends GameApp
    implements GameManagerLookup
{

    private int orientation;
    /**
     * Built once in the constructor by the subclass. drawScene, updateScene and onDestroy check it
     * for null, but getWorldFactory callers do not.
     */
    private final GameScreen sceneFactory;
    private final ControlProfiles controlProfiles = new ControlProfiles();

    public GameCore(GameContext gamecontext)
    {
        super(gamecontext);
        // Starting orientation, which restartGame passes to the simple scene request.
        orientation = 521;
        // This runs inside the superclass-chain constructor, so a subclass's own field
        // initialisers have not yet run when createSceneFactory is called.
        sceneFactory = createSceneFactory(gamecontext);
        AssetLoader loadcontroller = gamecontext.getAssetLoader();
        loadcontroller.addSource(PreferenceKeys.create("assets", "SkeletonAppCore", null));
        loadcontroller.addSource(PreferenceKeys.create("assets", "Publisher", null));
        SceneNode cloudmenu = gamecontext.getCloud();
        // A count above zero adds a loader that serialises saves into the asset cache.
        if(cloudmenu.isCloudClientEnabled() > 0)
        {
            ResourceBank assetbundle = gamecontext.getAssetCache();
            assetbundle.addLoader(new SaveSerializer(assetbundle, this));
        }
    }

    @Override
    protected void setDefaults(AppConfig configutil)
    {
        super.setDefaults(configutil);
        configutil.setInt("NUM_DIFFICULTIES", 1);
        configutil.setBoolean("OPTION_SET_DIFFICULTY_ENABLED", false);
        configutil.setBoolean("OPTION_SET_CONTROL_ELEMENTS_ENABLED", false);
        configutil.setBoolean("OPTION_SET_USER_HANDEDNESS_ENABLED", false);
        configutil.setBoolean("OPTION_SET_USER_HEIGHT_ENABLED", false);
        configutil.setBoolean("TUTORIAL_ENABLED", false);
        configutil.setBoolean("AUDIO_CONTROL_SINGLE", false);
        configutil.setBoolean("OPTIONS_SCREEN_ENABLED", true);
        configutil.setBoolean("SETTINGS_SCREEN_ENABLED", false);
        configutil.setInt("MAINSCREEN_SOCIALCLIENT_BUTTON_FLAGS", 0);
        configutil.setInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS", 0x185);
        // The later write wins, so this key ends as 0.
        configutil.setInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS", 0);
        configutil.setBoolean("SUPPORT_SCREEN_ENABLED", true);
        configutil.setBoolean("DEMO_WORLD_ENABLED", false);
        configutil.setLong("RATE_APP_PROMPT_LATER_DURATION", 108000000L);
        configutil.setInt("RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED", 3);
        configutil.setLong("MORE_GAMES_PROMPT_LATER_DURATION", 108000000L);
        configutil.setLong("MORE_GAMES_PROMPT_DONE_DURATION", 0x9a7ec800L);
        configutil.setInt("MORE_GAMES_PROMPT_LATER_NUM_LEVELS_COMPLETED", 3);
        // The first screen shown is screen 565.
        configutil.put("SCREEN_FIRST", new SceneRequest(1, new ScreenId(565)));
        // Reference height that BstatSettings divides by the player's chosen height to get the
        // avatar scale.
        configutil.setFloat("AVATAR_BSTAT_HEIGHT", 1.65F);
    }

    @Override
    public boolean isFullVersion()
    {
        // Owning the "skeleton_key_master" product also counts as the full version.
        return super.isFullVersion() || Purchases.isOwned(getContext().getStoreData(), "skeleton_key_master");
    }

    @Override
    protected boolean canContinue()
    {
        // A true base result can still be vetoed when the current level does not allow continuing.
        boolean flag = super.canContinue();
        if(flag)
        {
            GameManager worldcontroller = getCurrentWorld();
            if(worldcontroller != null)
            {
                GameObject gamerules = worldcontroller.getCurrentLevel();
                if(gamerules != null && !gamerules.allowsContinue())
                    flag = false;
            }
        }
        return flag;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The world is destroyed after the base teardown, and the scene factory after that.
        disposeRenderer();
        if(sceneFactory != null)
            sceneFactory.destroy();
    }

    @Override
    public abstract GameManager getManager(int i);

    @Override
    protected final void drawScene(ResourceBank assetbundle, GameScene objentry)
    {
        // The world is ticked before the base draw.
        GameManager worldcontroller = getCurrentWorld();
        if(worldcontroller != null)
            worldcontroller.tick();
        super.drawScene(assetbundle, objentry);
        // Read again after the base draw, so the rest of the frame uses whichever world is current
        // at that point.
        GameManager worldcontroller1 = getCurrentWorld();
        DrawList ultrapose = null;
        if(worldcontroller1 != null)
        {
            LevelScreen levelinstance = worldcontroller1.getCurrentLevel();
            boolean flag = false;
            // With no level and demo mode enabled, the world enters mode 1 and that level is drawn
            // whatever sprite is active.
            if(levelinstance == null && getConfig().getBoolean("DEMO_WORLD_ENABLED"))
            {
                worldcontroller1.enterMode(1);
                levelinstance = worldcontroller1.getCurrentLevel();
                flag = true;
            }
            if(levelinstance != null)
            {
                // The drawn mark (flag 256) is taken off each frame and set again only where the
                // level is drawn, so a level under another screen does not update.
                levelinstance.onActivate(assetbundle);
                ultrapose = worldcontroller1.getCurrentLocation();
                // Outside demo mode, the level is drawn only when the active sprite matches path
                // (556, -2).
                if(PathUtil.matches(objentry.getActiveSprite(), 556, -2))
                    flag = true;
                if(flag)
                    levelinstance.drawLevel(assetbundle, getContext().getSound(), ultrapose);
            }
        }
        // With no world or no level, the factory gets the default location.
        if(ultrapose == null)
            ultrapose = DrawList.DEFAULT;
        // The factory handles the event only when the scene has flags (4, 1).
        if(sceneFactory != null && objentry.hasFlags(4, 1))
            sceneFactory.handleEvent(assetbundle, ultrapose);
    }

    /**
     * The current level, once drawLevel marked it drawn (flag 256 of word 3) and while it has its
     * camera (a demo level has none).
     */
    @Override
    protected GameObject getShownWorld()
    {
        GameManager worldcontroller = getCurrentWorld();
        LevelScreen levelinstance = worldcontroller == null ? null : worldcontroller.getCurrentLevel();
        return levelinstance != null && levelinstance.hasFlags(3, 256) && levelinstance.getCamera() != null ? levelinstance : null;
    }

    @Override
    protected final void updateScene(ResourceBank assetbundle, GameScene objentry)
    {
        // The base update runs first, then the factory update, and an UpdatingGameScreen factory
        // also refreshes.
        super.updateScene(assetbundle, objentry);
        if(sceneFactory != null && objentry.hasFlags(4, 1))
        {
            sceneFactory.update(assetbundle);
            GameScreen screen = sceneFactory;
            if(screen instanceof UpdatingGameScreen)
                ((UpdatingGameScreen)screen).refresh();
        }
        GameManager worldcontroller = getCurrentWorld();
        if(worldcontroller != null)
        {
            LevelScreen levelinstance = worldcontroller.getCurrentLevel();
            // Only a drawn level under an unlocked sprite updates. The pending count is checked
            // after every update, so finishLevel is called on each such frame that ends at zero.
            if(levelinstance != null && !objentry.isSpriteLocked() && levelinstance.hasFlags(3, 256))
            {
                levelinstance.update(assetbundle);
                if(levelinstance.getPendingCount() == 0)
                    levelinstance.finishLevel();
            }
        }
    }

    public abstract GameScreen createSceneFactory(GameContext gamecontext);

    /**
     * createScreen gives each new GameState its own settings object from here, and subclasses can
     * swap it.
     */
    protected GameSettings createStatsHandler()
    {
        return new BstatSettings(this);
    }

    public void disposeRenderer()
    {
        // Nothing happens when no world exists. Otherwise the world is destroyed, cleared from the
        // state, and the factory releases its assets from the cache.
        GameState state = (GameState)getState();
        Node node = state.getWorld();
        if(node != null)
        {
            node.destroy();
            state.setWorld(null);
            getWorldFactory().release(getContext().getAssetCache());
        }
    }

    /**
     * The world is closed, and a fresh one read from the player's saved game takes its place, as
     * the screens shown next (the level picker) work on one.
     */
    public final void closeCurrentWorld()
    {
        restartWorld(false);
        ensureWorldLoaded();
    }

    public void restartWorld(boolean flag)
    {
        // A world must be loaded before this call, as the one from the state is used without a
        // null check.
        GameState state = (GameState)getState();
        GameManager worldcontroller = state.getWorld();
        if(flag)
            worldcontroller.getNoop();
        // The world exits the game and is removed from the state, then ticked once more.
        worldcontroller.exitGame();
        state.clearWorld();
        worldcontroller.tick();
        SoundChannel menuaudio = getContext().getSound();
        // Sound resets only when a sound channel exists.
        if(menuaudio != null)
            menuaudio.reset();
        // A restart (flag) starts a fresh world, which the screen shown next (the level picker,
        // the game world) works on; closeCurrentWorld leaves none.
        if(flag)
            ensureWorldLoaded();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * The world is loaded as the app starts, while the first screen shows.
     */
    @Override
    public void start()
    {
        super.start();
        ensureWorldLoaded();
    }

    public void ensureWorldLoaded()
    {
        // The state's world is checked first, so this only starts a world when none is loaded.
        GameState state = (GameState)getState();
        if(state.getWorld() == null)
        {
            getContext().getHomeScene().prepareWorld();
            int i = state.getSettings().getInt("GAME_MODE");
            // A stored mode at or above NUM_GAME_MODES falls back to 0. With 2 modes, a stored 3
            // starts mode 0 and a stored 1 starts mode 1.
            startWorld(i >= getWorldFactory().getConfig().getInt("NUM_GAME_MODES") ? 0 : i);
        }
    }

    public void restartGame()
    {
        restartWorld(true);
        // The fresh world is loaded before the scene for the current orientation is shown.
        showScene(SceneRequest.createSimpleRequest(getOrientation()));
    }

    public final GameScreen getWorldFactory()
    {
        return sceneFactory;
    }

    public final GameManager getCurrentWorld()
    {
        GameState state = (GameState)getState();
        // With no state yet, there is no world.
        if(state == null)
            return null;
        return state.getWorld();
    }

    public final int getOrientation()
    {
        return orientation;
    }

    public EntityList buildPlayerList(boolean flag)
    {
        SceneNode cloudmenu = getContext().getCloud();
        EntityList vector = new EntityList(32, 64);
        IntValue firstCell = new IntValue(LevelGroup.getMapper().firstIndex());
        // Cloud entries are gathered from the mapper's first index, and the local ones are then
        // filtered into a second list.
        cloudmenu.renderAll(firstCell, 3, vector);
        int i = cloudmenu.isCloudClientEnabled();
        EntityList vector1 = new EntityList(i, i);
        PropertyFilter.filter(vector, "LOCAL", Boolean.TRUE, vector1);
        int j = vector1.size();
        ProfileItem selected = null;
        if(j == 0)
        {
            // With no local player, only a true flag adds a "DUMMY" profile as primary, with the
            // world's default-mode icon and a first name when multiuser returns one. This path
            // needs a loaded world.
            if(flag)
            {
                String s = cloudmenu.isMultiuserEnabled();
                ProfileItem cloudplayer = new ProfileItem(null, "DUMMY");
                cloudplayer.setIcon(getCurrentWorld().createDefaultMode());
                if(s != null)
                    cloudplayer.getProperties().put("NAME_FIRST", s);
                vector.setPrimary(cloudplayer);
            }
        } else
        {
            for(int k = 0; k < j; k++)
            {
                ProfileItem cloudplayer1 = (ProfileItem)vector1.get(k);
                // The primary player is the first local one with a picture or attached, or else
                // the last one. For example, with three local players and none matching, the third
                // is primary.
                if(selected == null && (cloudplayer1.getPicture() != null || cloudplayer1.isAttached() || k == j - 1))
                    selected = cloudplayer1;
                vector.add(cloudplayer1);
            }

            vector.setPrimary(selected);
        }
        return vector;
    }

    protected GameManager startWorld(int i)
    {
        // The subclass supplies the manager for the mode. It gets the session as owner when there
        // is one, is ticked, and only then is stored in the state and handed to the home menu and
        // the factory.
        GameManager worldcontroller = getManager(i);
        SessionTracker gameapp = getContext().getSession();
        if(gameapp != null)
            worldcontroller.setOwner(gameapp);
        worldcontroller.tick();
        ((GameState)getState()).setWorld(worldcontroller);
        ((HomeScene)getContext().getHomeScene()).setHostMenu(worldcontroller);
        getWorldFactory().setGameOwner(worldcontroller);
        return worldcontroller;
    }

    public final GameState getGameState()
    {
        return (GameState)getState();
    }

    public boolean isPresentable()
    {
        // Both must hold: the last level was completed, and the rate prompt is due.
        return isLevelComplete() && isRatePromptDue();
    }

    protected boolean isRatePromptDue()
    {
        // The rate prompt needs bit 16 of EXTERNAL_LINKS_ENABLED, a rate URL and
        // Material.shouldPrompt. Unlike the more-games prompt, it passes no done-duration key.
        if(!getConfig().isFlagSet("EXTERNAL_LINKS_ENABLED", 16))
            return false;
        GameContext apicontext = getContext();
        SceneInfo objinfo = apicontext.getAppInfo();
        if(objinfo == null || objinfo.getRateAppUrl() == null)
            return false;
        return Material.shouldPrompt(apicontext, "RateAppStatus", "RateAppPromptTimeLast", "RATE_APP_PROMPT_LATER_DURATION", null, "RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED");
    }

    public boolean isLevelComplete()
    {
        GameState state = (GameState)getState();
        AppConfig configutil = state.getValues();
        int i = configutil.getIntOr(GameStatsReporter.resultKey, 0);
        String s = GameStatsReporter.levelKey("LEVEL", "INTID");
        int j = configutil.getIntOr(s, -1);
        // Only a result of 2 with a stored level id is checked. For example, result 2 with id 4
        // tests flag 16 on level 4, while result 1 gives false. The world must be a LevelGroup
        // here.
        if(i == 2 && j != -1)
        {
            LevelGroup levelgroup = (LevelGroup)state.getWorld();
            return levelgroup != null && levelgroup.getLevel(j).hasFlag(16);
        } else
        {
            return false;
        }
    }

    public void showMainMenu()
    {
        // The result is reset before the restart, so isLevelComplete is false afterwards.
        getState().getValues().setInt(GameStatsReporter.resultKey, 0);
        restartWorld(true);
        showScene(new SceneRequest(1, new ScreenId(556)));
    }

    protected void loadAssetAndPlay(String s, String s1)
    {
        FontManager fontManager = getContext().getFontManager();
        // The font is registered under family s1 and made the default before the default fonts are
        // prepared, so the prepared fonts use it.
        fontManager.addCustomFont(PreferenceKeys.create("assets", s, null), s1);
        fontManager.setDefaultFamily(s1);
        fontManager.prepareDefaultFonts();
    }

    @Override
    protected SceneManager createInputListener()
    {
        return new InputListener(this);
    }

    @Override
    protected ActionContext createScreen(String s)
    {
        GameContext apicontext = getContext();
        GameState state = new GameState(apicontext, s, createStatsHandler());
        return state;
    }

    public void recordRateAppTime()
    {
        // This key is the one isRatePromptDue hands to Material.shouldPrompt as the last prompt
        // time.
        getState().getValues().setLong("RateAppPromptTimeLast", System.currentTimeMillis());
    }

    public void setOrientation(int i)
    {
        orientation = i;
    }

    public final ControlProfiles getControlProfiles()
    {
        // The same instance is kept for the app's lifetime.
        return controlProfiles;
    }

    /**
     * Builds the world again, e.g. after the difficulty changed.
     */
    public void createRenderer()
    {
        disposeRenderer();
        ensureWorldLoaded();
    }

    /**
     * Writes the player's changed state.
     */
    public void refreshState()
    {
        flushSettings();
    }
}
