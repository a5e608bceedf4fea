/*
 * Shows a grid of the current world's level sets and lets the player activate one or buy access to
 * a locked one. onStart builds one purchase scene per level set, which selectLevelSet shows when a
 * locked set is picked, while createContent2 builds the buttons, each tagged with its index as
 * hash, and places them in a grouped layout. canAttachChild maps an unrecognised child's hash back
 * to a level set index. The scene registers as a store listener in the constructor and removes
 * itself in onDestroy; store updates may open a dialog or mark the scene closing.
 */
package app.scene;

import app.config.AppConfig;
import app.draw.DrawList;
import app.game.GameScene;
import app.game.SceneConfig;
import app.game.SceneRequest;
import app.resource.ResourceBank;
import app.scene3.Container;
import app.scene3.SceneNode;
import app.scene4.CloneableSprite;
import text.TextLiteral;
import app.ui2.GameApp;
import app.ui2.GameCore;
import app.ui2.StoreProducts;
import font.render.Color;
import game.ItemGroup;
import game.LevelGroup;
import game.LevelStatsCollector;
import store.Product;
import store.ProductUpdate;
import store.ProductUpdateListener;
import store.StoreService;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.SceneController;
import ui.scene.ViewParams;

public class LevelSetSelectScene extends MenuScene implements ProductUpdateListener
{
  private final static DrawList LAYOUT = new DrawList(new int[]{508, 16, 508, 23});

  /**
   * Filled in onShown from the LevelSetsUnlockedNew preference, which is then removed so the list
   * is read only once.
   */
  private int[] newlyUnlocked;

  /**
   * Indexed like the level group's tiles; built in onStart and read by selectLevelSet when a
   * locked set is chosen.
   */
  private PurchaseProductScene[] levelSets;
  private final int columns;
  private final int lockedSceneId;
  private final int initialPage;


  public LevelSetSelectScene( HomeScene context, int cx, int cy, SceneArgs myBundle )
  {
    super(context, cx, cy, myBundle );

    columns = 2;
    lockedSceneId = 543;
    initialPage = 0;

    // data bindings
    mergeLayer(0, new DrawList( LAYOUT ));
    setAbbreviatedTitle("SceneLevelSetSelect");

    LevelGroup levelGroup = getLevelSets();
    // A world with exactly one level set makes this scene modal.
    if ( levelGroup.getTileCount() == 1 )
      setModal(true);

    // register as listener of store
    StoreService service = getContext().getStoreService();
    // Paired with removeListener in onDestroy; with no store service neither call happens.
    if (service != null) service.addListener(this);
  }


  @Override
  protected boolean canAttachChild( SceneNode child )
  {
    boolean isKnownChild = super.canAttachChild( child );
    if(isKnownChild == false)
    {
      int index = child.getHash();
      // A hash of -1 or one outside the tile count falls through, so the base result false is
      // returned.
      if(index != -1)
      {
        GameApp gameApp = (GameApp)getSession().getApp();
        LevelGroup levelGroup = (LevelGroup)gameApp.getLevelGroup();

        int levelGroupCnt = levelGroup.getTileCount();
        if(index >= 0 && index < levelGroupCnt)
        {
          selectLevelSet( levelGroup, index );
          return true;
        }
      }
    }

    return isKnownChild;
  }


  @Override
  public void onEvent(ResourceBank resourceBank)
  {
    // ensure that world is loaded
    GameCore game = (GameCore)getSession();
    // The world is loaded before the base handler runs; getLevelSets reads the level group from
    // the session's current world.
    game.ensureWorldLoaded();

    super.onEvent(resourceBank);
  }


  @Override
  public void onProductUpdate(ProductUpdate update)
  {
    // Reacts only to updates of type 3 whose product is in state 2 and has a default rule; the
    // panel opens a dialog if this scene is its active sprite, else the scene marks itself closing
    // if paused, and otherwise nothing happens.
    if (update.type == 3
        && update.product.getState() == 2
        && (update.product.getDefaultRule() != null) )
    {
      GameScene panel = getScenePanel();
      if (panel.getActiveSprite() == this)
        panel.openDialog();
      else if (isPaused())
        markClosing();
    }
  }


  protected void setupNavigation(PagerView pagerView)
  {
    // configure scene controller of the navigation layer
    createOverlayLayer(pagerView).peekController().setKind(4);
  }


  /**
   * createContent2 passes a one-slot array here and afterwards reads the button container from
   * slot 0, while the returned node becomes the pager's pending child.
   */
  protected SceneNode createLevelSetLayout(Container[] sprites, int rawCapacity)
  {
    return getGame().createGroupedView(sprites, rawCapacity);
  }


  protected SceneNode createLevelSetButton(int index, ItemGroup levelSet, LevelStatsCollector collector, Color sceneSkin)
  {
    // create level set button
    ViewParams sceneParams = new CloneableSprite(levelSet, collector);
    sceneParams.model = new TextLiteral(levelSet.getTitle());
    sceneParams.binder = sceneSkin;
    return spawnScene(16, sceneParams );
  }


  /**
   * Builds one button per tile, with stats gathered over all tiles first. A locked set gets a
   * message for scene 530 carrying the product keyed by its index, or has its flag cleared when
   * there is no such product; an unlocked set gets a message for scene 543. Buttons that are
   * LevelSetItem instances skip the locked-case handling.
   */
  protected SceneNode[] createLevelSetButtons()
  {
    // prepare buttons
    SceneController controller = getGame();
    Color sceneSkin = controller.getColor(9);

    // get levels model to access level data
    LevelGroup levelGroup = getLevelSets();
    int levelSetCount = levelGroup.getTileCount();

    // update level stats
    LevelStatsCollector collector = new LevelStatsCollector( null );
    SceneNode[] levelSetSprites = new SceneNode[levelSetCount];
    // Stats are collected across every tile before any button is made, so each button receives the
    // filled collector.
    levelGroup.applyToTiles(collector,0,levelGroup.getTileCount());

    // configure and add buttons for all level sets
    for (int i=0; i < levelSetCount; i++)
    {
      // create level set button
      ItemGroup levelSet = levelGroup.getTile(i);
      SceneNode levelSetItem = createLevelSetButton(i,levelSet,collector,sceneSkin);
      // The hash is the tile index; canAttachChild uses it to find the level set again.
      levelSetItem.setHash(i);

      // level set locked?
      if (levelSet.isFirstReady() == false)
      {
        // configure product item (if any)
        if ((levelSetItem instanceof LevelSetItem) == false)
        {
          Product product = null;
          StoreService storeService = getContext().getStoreService();
          if (storeService != null)
          {
            // The product key is built from the button's index i.
            String sceneKey = StoreProducts.indexedKey("levelset_key_open",i);
            product = storeService.getCatalog().findProduct(sceneKey);
          }

          if (product != null )
          {
            // init product scene
            SceneBase.sendMessageWith(levelSetItem.peekController(),2,530,0,SceneArgs.of(product));
          }
             else
          {
            if ((levelSetItem instanceof AnimatedView))
            {
              AnimatedView heading = (AnimatedView)levelSetItem;
              // With no product to buy, the locked button's flag is cleared.
              heading.setFlag(false);
            }
          }
        }
      }
      else
      {
        SceneBase.sendMessage(levelSetItem.peekController(),2,543,0);
      }

      levelSetSprites[i] = levelSetItem;
    }

    return levelSetSprites;
  }


  protected PurchaseProductScene[] createLevelSetItems()
  {
    // get level group and all level sets
    LevelGroup llSet = getLevelSets();
    int scCount = llSet.getTileCount();

    // An entry is null where there is no store service or the catalog has no matching product.
    PurchaseProductScene[] llVec = new PurchaseProductScene[scCount];
    for(int i=0; i<scCount; i++)
    {
      llVec[i] = LevelSetItem.createLevelSetItemFor( this, llSet.getTile(i) );
    }

    return llVec;
  }


  /**
   * Casts the session's current world, so callers rely on it being a LevelGroup.
   */
  protected final LevelGroup getLevelSets()
  {
    GameCore game = (GameCore)getSession();
    return (LevelGroup)game.getCurrentWorld();
  }


  protected String getTitle()
  {
    return getStrings().getString(1936026743);
  }


  protected void onLevelSetsLoaded( LevelGroup items )
  {
    // subclass hook
  }


  /**
   * Does nothing when the index is already active. A locked set shows its purchase scene from
   * levelSets as root sprite; an unlocked set becomes the active index and onLevelSetsLoaded is
   * called.
   */
  protected void selectLevelSet(LevelGroup levelGroup, int selectedIndex)
  {
    // different than current active page?
    if (selectedIndex != levelGroup.getActiveIndex())
    {
      ItemGroup levelSet = levelGroup.getTile(selectedIndex);
      if (levelSet.isFirstReady() == false)
      {
        // show the level set item
        GameScene screen = getScenePanel();
        screen.setRootSprite( levelSets[selectedIndex] );
      }
      else
      {
        // activate selected level set
        levelGroup.setActiveIndex(selectedIndex);

        // notify listeners
        onLevelSetsLoaded(levelGroup);
      }
    }
  }


  @Override
  protected void onStart()
  {
    super.onStart();

    // Built after base start so selectLevelSet has purchase scenes to show.
    levelSets = createLevelSetItems();
  }


  @Override
  protected SceneNode createContent2()
  {
    SceneController scene = getGame();

    PagerView pager = getActiveChild();

    // add title
    String title = getTitle();
    // The title text only decides whether the overlay style is set; the drawable uses the same id
    // as the string.
    if (title != null)
    {
      setOverlayStyle(scene.createDrawable(1936026743));
    }

    // create buttons and wrap into container view
    SceneNode[] sprites = createLevelSetButtons();
    int levelSetCount = sprites.length;

    Container[] levelSets = new Container[1];
    SceneNode levelSetLayout = createLevelSetLayout(levelSets,levelSetCount);
    Container levelSetView = levelSets[0];
    setContainer( levelSetView );

    // add each button to layout
    for (int i=0; i<levelSetCount; i++)
    {
      SceneNode sprite = sprites[i];
      addItem(sprite);
    }

    // set list layout
    pager.setPendingChild( levelSetLayout );

    // setup page navigation
    setupNavigation(pager);

    return pager;
  }


  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    StoreService storeService = getContext().getStoreService();
    if (storeService != null) storeService.removeListener(this);
  }


  @Override
  public void onShown()
  {
    super.onShown();

    // With mask 262144 in group 3 set, scene 543 is requested instead of reading the unlocked
    // list.
    if(hasFlagMask(3,262144))
    {
      GameScene scenePanel = getScenePanel();
      SceneConfig sceneConfig = new SceneConfig(543,0,new SceneArgs());
      scenePanel.runAction( new SceneRequest(2,sceneConfig) );
    }
      else
    {
      // read and consume the list of newly unlocked level sets
      AppConfig config = getGame().getContext().getApp().getPreferences().getConfig();
      // newlyUnlocked is assigned even when null; the preference is removed only when it held a
      // value.
      int[] unlocked = (newlyUnlocked=config.getArray("LevelSetsUnlockedNew",','));
      if(unlocked != null)
      {
        config.remove("LevelSetsUnlockedNew");
      }
    }
  }
}
