/*
 * Runs the main menu overlay: a start button, either a settings button or an options button with
 * option entries, an optional leaderboard button and a controller menu item. Sub scenes are
 * created in the constructor: world options when requested, a secondary scene when a store exists,
 * a bonus scene when adverts are available, and an exit popup. onShown sets a flag that makes the
 * next tick with positive clock time start the title music, and onValue shows the bonus or
 * secondary scene once isSceneReady reports the menu idle. Start presses go through openGameMode,
 * which may route through a mode select scene.
 */
package app.scene;

import analytics.SessionTracker;
import app.config.AppConfig;
import app.consent.AdvertManager;
import app.draw.DrawList;
import app.game.AppContext;
import app.game.GameScene;
import app.game.SceneConfig;
import app.game.SceneInfo;
import app.game.SceneRequest;
import app.prefs.PreferenceKeys;
import app.resource.ResourceBank;
import app.scene3.Container;
import app.scene3.SceneNode;
import app.scene5.ItemHolder;
import app.scene5.ItemVisitor;
import app.scene5.Layer;
import text.DefaultFont;
import app.ui2.GameCore;
import app.ui2.MenuHelper;
import app.units.SoundPlayer;
import app.units.UnitBase;
import app.units.UnitHost;
import app.units.UnitHandle;
import font.render.Color;
import ui.scene.AnimatedView;
import ui.scene.DecoratedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.SceneController;

/**
 * Main menu overlay: start, settings or options, optional leaderboard button, plus sub scenes
 * shown from onValue.
 */
public class MainMenuScene extends OverlayScene
{
  /**
   * Unique id used as layer 1 for the title music and, in createTarget, to give the matching unit
   * flag 16.
   */
  protected final static int buttonFlag = nextSceneId();

  protected final static String titleMusic = PreferenceKeys.lookupKey("Tune_Title", "mp3");

  private static final DrawList LAYOUT = new DrawList(new int[]{510, 2, 508, 27, 508, 28, 508,29,508,30, 508,31,508,32,508,33, 508,19, 508,20, 508,21, 508,66});

  private AnimatedView startButton;
  private AnimatedView settingsButton;

  /**
   * Shared by music.play and playLooped in onValue: an active timer is resumed toward its target,
   * and looping starts only when it has no target.
   */
  private final UnitHandle fadeTimer;

  /**
   * Set by onShown and cleared by the first later onValue tick with positive clock time.
   */
  private boolean pendingRefresh;

  /**
   * Scene opened by openGameMode; set to 542 with parameter 0 in the constructor.
   */
  private int targetSceneId;
  private int targetSceneParam;

  private final SceneBase optionalScene;
  private final SceneBase secondaryScene;
  private final SceneBase bonusScene;
  private final SceneBase popupScene;

  /**
   * When true, onEvent loads the world before base handling; set through setExitOnClose.
   */
  private boolean exitOnClose;


  public MainMenuScene( HomeScene context, int cx, int cy, SceneArgs myBundle, boolean worldOptions )
  {
    super(context,cx,cy,myBundle );
    fadeTimer = new UnitHandle();

    // default target
    targetSceneId = 542;
    targetSceneParam = 0;

    // data
    DrawList layout = new DrawList(16,32);
    layout.addAll(LAYOUT);
    mergeLayer(0,layout);

    // title music
    SoundPlayer music = getCachedFrame();
    // Without a cached sound player no music is loaded and layers 0 and 1 are left unset.
    if(music != null)
    {
      music.load(1,0,titleMusic);

      setLayer(0,-2);
      setLayer(1,buttonFlag);
    }

    // world options ?
    if(worldOptions == true)
      optionalScene = createOptionalScene();
    else
      optionalScene = (SceneBase)null;

    // secondary scene requires a store
    AppContext gameApp = context.getContext();
    // The store check decides whether createSecondaryScene is called; the base version returns
    // null, so only an override yields a secondary scene.
    boolean hasMarket = (gameApp.getStoreService() != null);
    if(hasMarket == true) secondaryScene = createSecondaryScene();
      else secondaryScene = null;

    // create bonus scene ?
    AdvertManager adverts = gameApp.getAdvertManager();
    // The bonus scene exists only when an advert manager is present and available; otherwise
    // isSceneReady(bonusScene) is always false.
    if(adverts != null && adverts.isAvailable())
    {
      bonusScene = createChild(561,0,new SceneArgs());
    }
      else bonusScene = null;

    // create popup scene
    popupScene = createChild(552,0,new SceneArgs());

    setAbbreviatedTitle("SceneMain");
  }


  @Override
  protected boolean canAttachChild(SceneNode child)
  {
    // Start and settings presses return true even when the action is refused, for example when
    // canStart is false or the menu is blocked.
    boolean consumed = super.canAttachChild(child);
    if(consumed == false)
    {
      if(child == startButton)
      {
        if( canStart() == true )
        {
          openGameMode();
        }

        consumed = true;
      }
      else if(child == settingsButton)
      {
        if(isMenuBlocked() == false)
        {
          GameScene scenePanel = getScenePanel();
          scenePanel.setRootSprite(optionalScene);
        }

        consumed = true;
      }
      else
      {
        child.getHash();
      }
    }

    return consumed;
  }


  @Override
  public boolean bindOwner(ItemVisitor visitor)
  {
    // Visits one item only when the context has scene info; the return value tells whether the
    // visitor was called.
    AppContext game = getContext();

    SceneInfo scene = game.getSceneInfo();
    if(scene != null)
    {
      ItemHolder item = new ItemHolder(game.getSocialClient());
      item.title = getStrings().getString(1634759785);
      item.subtitle = scene.getSubtitle();
      visitor.visit(item);

      return true;
    }
    else
      return false;
  }

  @Override
  protected boolean handleBackKey()
  {
    // provide common way of exiting the app
    if(isMenuBlocked() == false)
    {
      GameScene scene = getScenePanel();
      // The back key opens the exit popup unless the menu is blocked, and is reported handled in
      // both cases.
      scene.setRootSprite(popupScene);
    }

    return true;
  }

  @Override
  public void onEvent(ResourceBank resourceBank)
  {
    if(exitOnClose == true)
    {
      GameCore game = (GameCore)getSession();
      game.ensureWorldLoaded();
    }

    super.onEvent(resourceBank);
  }


  protected void addExitButton(PagerView pagerView)
  {
    // The overlay layer is created only when EXIT_APP_ENABLED is set, while the hint is added
    // either way.
    if(getContext().getConfig().isEnabled("EXIT_APP_ENABLED") == true)
      createOverlayLayer(pagerView);

    addHint( pagerView,"MAINSCREEN_SOCIALCLIENT_BUTTON_FLAGS" );
  }


  protected void addStartButton( Container container, Color groupedView )
  {
    AnimatedView button = createStartButton(groupedView);
    container.appendChild(button);
  }


  protected void addMenuButtons( Container pager, Color groupedView )
  {
    AppConfig preferences = getSession().getConfig();

    // social provider
    app.scene5.SceneNode socialClient = getContext().getSocialClient();

    // menu buttons
    SceneController controller = getGame();

    SceneNode leaderButton = null;
    // The leaderboard button appears only when a social client exists with at least one
    // decoration, and sends a message for scene 568.
    if(socialClient != null && socialClient.getDecorationCount() > 0)
    {
      leaderButton = createSceneWith(33,controller.createDrawable(1836412015),groupedView);
      SceneBase.sendMessage(leaderButton.peekController(),2,568,0);
      pager.appendChild(leaderButton);
    }

    // With SETTINGS_SCREEN_ENABLED the settings button is stored so canAttachChild can recognise
    // it; otherwise an options button for scene 549 plus the MenuHelper options are added and
    // settingsButton stays null.
    if (preferences.isEnabled("SETTINGS_SCREEN_ENABLED"))
      pager.appendChild( settingsButton=createSettingsButton(groupedView) );
    else
    {
      // options button
      SceneNode optionsButton = createSceneWith(29,controller.createDrawable(1751477360),groupedView);
      SceneBase.sendMessage(optionsButton.peekController(),2,549,0);
      pager.appendChild(optionsButton);

      // options menu
      MenuHelper.addOptions(this, pager, groupedView);
    }

    // The controller may return no item, in which case nothing is appended.
    SceneNode menuItem = controller.createItem(30,groupedView,this);
    if (menuItem != null)
      pager.appendChild(menuItem);
  }

  protected SceneBase createSecondaryScene()
  {
    return null;
  }


  protected final AnimatedView createStartButton(Color groupedView )
  {
    AnimatedView button = createSceneWith(27,getGame().createDrawable(1886151033),groupedView);
    // Stored so canAttachChild can tell a start press apart from other children.
    startButton = button;
    return button;
  }


  protected AnimatedView createSettingsButton(Color groupedView )
  {
    AnimatedView settingsButton = createSceneWith(28,getGame().createDrawable(1936028788),groupedView);
    // Without a world options scene the button sends a message for scene 526; with one,
    // canAttachChild shows optionalScene instead.
    if(optionalScene == null)
    {
      SceneBase.sendMessage(settingsButton.peekController(),2,526,0);
    }

    return settingsButton;
  }

  protected SceneBase createOptionalScene()
  {
    return createChild(526,0,new SceneArgs());
  }


  protected boolean canStart()
  {
    return true;
  }

  protected boolean isMenuBlocked()
  {
    // Blocked while the panel has a pending action or while the bonus or secondary scene is ready
    // to show.
    boolean isPagingPending = getScenePanel().hasPendingAction();
    return ( isPagingPending || hasActiveSubScene() );
  }



  @Override
  protected UnitBase createTarget(UnitHost factory, int initBundle )
  {
    UnitBase unit = super.createTarget(factory,initBundle );
    if(initBundle == buttonFlag)
    {
      unit.addFlags(16);
    }

    return unit;
  }


  protected boolean hasActiveSubScene()
  {
    return ( isSceneReady(bonusScene) || isSceneReady(secondaryScene) );
  }


  /**
   * True only when this scene is suspended, the panel has no pending action, this scene's open
   * count is exactly 1, and the sub scene exists, is idle and has open count 0; a null sub scene
   * gives false.
   */
  protected final boolean isSceneReady( SceneBase subScene )
  {
    if(isSuspended() == true)
    {
      boolean isPagingIdle = ( getScenePanel().hasPendingAction() == false && getOpenCount() == 1 );
      if(isPagingIdle)
      {
        if( subScene != null && subScene.isIdle() )
        {
          int openScenes = subScene.getOpenCount();
          if( openScenes == 0 )
          {
            return true;
          }
        }
      }
    }

    return false;
  }


  protected void setExitOnClose(boolean state)
  {
    exitOnClose = state;
  }

  protected boolean openGameMode()
  {
    GameScene scene = getScenePanel();
    if( isMenuBlocked() == false )
    {
      SceneConfig sceneConfig;
      SceneRequest nextSceneAction = null;

      int targetSceneId = this.targetSceneId;
      int targetSceneParam = this.targetSceneParam;
      SceneArgs sceneBundle = null;

      // force game mode select scene ?
      GameCore game = (GameCore)getSession();
      // With more than one game mode the request is wrapped: scene 567 opens and receives in its
      // bundle a type 1 request for the original target. Example: NUM_GAME_MODES 2 opens 567
      // carrying a request for 542 with parameter 0.
      int modeCount = game.getWorldFactory().getConfig().getInt("NUM_GAME_MODES");
      if( modeCount > 1)
      {
        // open the mode select scene and pass it the request for the target scene
        nextSceneAction = new SceneRequest( 1,new SceneConfig(targetSceneId,targetSceneParam) );
        targetSceneId = 567;
        targetSceneParam = 0;

        sceneBundle = new SceneArgs().withBundle(nextSceneAction);
      }

      // activate target scene (inside the scene panel)
      sceneConfig = new SceneConfig(targetSceneId,targetSceneParam,sceneBundle);
      // A type 2 request runs the chosen scene inside the scene panel; with one mode or fewer the
      // bundle is null.
      scene.runAction( new SceneRequest( 2,sceneConfig ) );

      return true;
    }

    return false;
  }


  @Override
  protected AnimatedView createOverlayBox( int sceneId, DefaultFont font )
  {
    return super.createOverlayBox(sceneId,font);
  }

  @Override
  protected SceneNode createContent2()
  {
    SceneController scene = getGame();

    // prepare menu
    PagerView pagerView = getActiveChild();
    DecoratedView pager = scene.createDefaultLayout();

    Color skin = scene.getColor(9);

    setOverlayStyle(scene.createDrawable(1634759785));

    // build main menu
    addStartButton(pager,skin);
    addMenuButtons(pager,skin);

    // exit scene ?
    addExitButton(pagerView);

    pagerView.setPendingChild(pager);

    return pagerView;
  }


  @Override
  protected Layer createPolicy()
  {
    return new Layer(4);
  }


  @Override
  public void onShown()
  {
    super.onShown();

    AppContext context = getContext();
    SessionTracker tracker = context.getTracker();
    if(tracker != null)
    {
      // The tracker's counter is reset only once it is over its limit.
      if(tracker.isOverLimit())
      {
        tracker.resetCounter();
      }
    }

    getScenePanel().resetScreenType();

    pendingRefresh = true;
  }


  @Override
  public void onValue(int clockTime)
  {
    super.onValue(clockTime);

    // Ticks with clock time 0 or less skip both the deferred music start and the sub scene checks.
    if(clockTime > 0)
    {
      // perform deferred actions
      if(pendingRefresh)
      {
        SoundPlayer music = getCachedFrame();

        if(music != null)
        {
          // An active fade timer resumes play toward its target; a timer without a target starts
          // slot 0 looping.
          if(fadeTimer.isActive())
          {
            music.play(0,fadeTimer.getTarget(),fadeTimer);
          }

          if(fadeTimer.hasTarget() == false)
          {
            music.playLooped(0,-1,2,true,fadeTimer);
          }
        }

        pendingRefresh = false;
      }

      // show bonus scene when ready
      if(isSceneReady(bonusScene))
      {
        GameScene scene = getScenePanel();
        scene.setRootSprite(bonusScene);
      }

      // The secondary scene also waits until getElapsedTime() reaches 1000.
      if( (getElapsedTime() >= 1000) && isSceneReady(secondaryScene))
      {
        GameScene scene = getScenePanel();
        scene.setRootSprite(secondaryScene);
      }
    }
  }
}
