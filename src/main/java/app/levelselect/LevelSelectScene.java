/*
 * Shows one level at a time with its recolored landmap, name, optional scores and the friends who
 * match it. requestAssets queues landmaps only when LevelScene holds none, and onAssetsLoaded
 * installs them and reads the current level and the level count. onShow resets the animation state
 * and calls selectLevel, which rebuilds the per-level texture and visibility. update spins the
 * landmap each tick. In state 1 it fades the overlay until the request stored by sendAction can be
 * run. onLayout places every child relative to the content layout's bounds.
 */
package app.levelselect;

import app.loader.AssetLoader;
import app.geometry.BoundingBox;
import app.content.ImageResource;
import app.content.CountTextImpl;
import app.content.StringChoiceText;
import app.core.FadeOverlay;
import app.ui2.GameCore;
import app.collection.EntityList;
import app.draw.DrawList;
import app.text2.Strings;
import game.IntValue;
import game.ItemGroup;
import game.LevelStatsCollector;
import game.ScoredLevel;
import app.game.combat.LevelScene;
import app.game.combat.MathUtil;
import app.game.combat.Terrain;
import app.game.combat.UnitTypes;
import app.geom.Transform;
import app.game.SceneAction;
import app.game.SceneRequest;
import app.scene3.SceneNode;
import app.render.ProjectionModel;
import app.resource.NativeResource;
import app.scene.BaseLevelScene;
import app.scene.HomeScene;
import app.scene.SpriteButton;
import app.scene5.ItemFilters;
import app.scene5.ProfileItem;
import tags.Tags;
import app.res.StringTable;
import app.ui.layout.InsetLayout;
import app.ui.layout.ScrollableRowLayout;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;
import ui.scene.ViewParams;
import app.vecmath.Vector3;
import font.render.Color;
import font.render.FontSink;
import gui.element.Sprite;
import gui.element.TextElement;
import gui.element.Texture;
import store.Product;
import store.StoreService;

/**
 * Level picker. The arrows page through levels, the landmap spins tinted in the level's color, and
 * a confirmed entry fades the overlay before the pending request is dispatched. state 0 accepts
 * clicks, state 1 runs the transition and state 2 follows the dispatch.
 */
public class LevelSelectScene extends BaseLevelScene {
   /**
    * Scratch vector that receives the projected target in onClick; it is static, so every instance
    * shares it.
    */
   private static final Vector3 tempTarget = new Vector3();
   /**
    * Shared by every instance and installed as draw list 0 in the constructor.
    */
   private static final DrawList sceneLayout =
      new DrawList(new int[]{508, 126, 508, 127, 604, -2, 609, -2});
   /**
    * Loader handles from requestAssets, one per landmap; null when nothing was requested or after
    * onAssetsLoaded has used them.
    */
   private int[] landmapAssetIds;
   /**
    * Zero-based index of the shown level, taken from the session's sub-index on load and then
    * moved by the arrows.
    */
   private int currentLevel;
   /**
    * Number of landmaps held by LevelScene; it limits the arrows and sizes the name list and the
    * title range.
    */
   private int levelCount;
   /**
    * Set in onShow when the store reports the unlock product as purchased and never cleared here;
    * selectLevel then treats every level as open.
    */
   private boolean allLevelsUnlocked;
   private int state;
   private AnimatedView prevButton;
   private AnimatedView nextButton;
   /**
    * Elapsed-time value captured by sendAction; update measures the fade progress from it.
    */
   private int transitionStartTime;
   private final boolean compactMode;
   /**
    * Recolored copy of the current level's mask, replaced on each level change and released on
    * unload.
    */
   private Texture landmapTexture;
   private InsetLayout contentLayout;
   private SceneNode fadeOverlay;
   private AnimatedView landmapView;
   private SceneNode backgroundNode;
   private AnimatedView playButton;
   private TextElement levelNameText;
   private TextElement scoreText;
   private TextElement totalScoreText;
   private TextElement friendsLabel;
   private SceneNode friendsRow;
   private final boolean scoreEnabled;
   /**
    * Set to 1.5 on each show and multiplied by the controller's average scale in onLayout.
    */
   private float landmapScale;
   /**
    * Running spin in radians, wrapped once it passes 2π.
    */
   private float landmapRotation;
   /**
    * Request stored by sendAction, run when the fade completes, then cleared.
    */
   private SceneAction pendingAction;
   private SceneNode lockedIcon;
   /**
    * Landmap translation captured when entry starts; moveDelta holds the vector from it to the
    * projected target.
    */
   private final Vector3 startPosition = new Vector3();
   private final Vector3 moveDelta = new Vector3();

   public LevelSelectScene(HomeScene parent, int id, int order, SceneArgs args) {
      super(parent, id, order, args);
      this.disableHeader();
      this.setDrawList(0, sceneLayout);
      this.setLayoutMode(1, 0);
      this.setBackgroundScene("BGSceneLevelSelect");
      // Both final flags are read once. compactMode changes the background height in onLayout, and
      // scoreEnabled decides whether the score texts exist at all.
      this.compactMode = this.getApp().isCompactMode();
      this.scoreEnabled = this.getSession().getConfig().getBoolean("SCORE_ENABLED");
   }

   @Override
   protected SceneNode createContentView() {
      SceneController controller = this.getGame();
      StringTable strings = controller.getStrings();
      PagerView pager = (PagerView)controller.createSimpleObject(512);
      SceneNode root = (SceneNode)controller.createSimpleObject(12);
      // levelCount must already hold the landmap count, because both the title range and the name
      // list use it.
      this.setTitle(new CountTextImpl(strings.getString(1769172088), 1, this.levelCount));
      Color nameColor = controller.getColor(3);
      Color infoColor = controller.getColor(4);
      float edgeGap = controller.getScaledProperty("buttonGroupEdgeGapIdeal", 0);
      root.setLayer(2, false);
      this.backgroundNode = (SceneNode)controller.createSimpleObject(609);
      root.insertChild(0, this.backgroundNode);
      this.contentLayout = (InsetLayout)controller.createSimpleObject(26);
      this.contentLayout.setLayer(9, false);
      this.contentLayout.setSymmetricInsets(edgeGap, 0.0F);
      root.insertChild(1, this.contentLayout);
      this.prevButton = this.createButton(126);
      this.prevButton.getController().setState(65538);
      this.contentLayout.insertChild(0, this.prevButton);
      this.nextButton = this.createButton(127);
      this.nextButton.getController().setState(65539);
      this.contentLayout.insertChild(1, this.nextButton);
      // loadLandmap later casts this view to SpriteButton and its sprite to Sprite, so factory
      // object 603 must produce one.
      this.landmapView = (AnimatedView)controller.createObjectWith(603, 0, new ViewParams());
      this.landmapView.getController().addBehavior(this);
      this.landmapView.getController().setEnabled(false);
      this.contentLayout.insertChild(2, this.landmapView);
      this.lockedIcon = (SceneNode)controller.createObject(604, 0);
      this.contentLayout.insertChild(3, this.lockedIcon);
      // Names are stored by level index. selectLevel passes the level index to
      // levelNameText.setWrapWidth.
      StringChoiceText levelNames = new StringChoiceText(this.levelCount);

      for(int index = 0; index < this.levelCount; ++index) {
         levelNames.set(index, strings.getString(Tags.indexed(1278226480, index)));
      }

      this.levelNameText = controller.createText();
      this.levelNameText.setFlags(2, 16);
      this.levelNameText.configure(levelNames, nameColor, 36);
      this.contentLayout.insertChild(4, this.levelNameText);
      if (this.scoreEnabled) {
         // The score line has a count placeholder with range 0 to 100000; selectLevel passes the
         // level's score to setWrapWidth.
         CountTextImpl scoreFormat = new CountTextImpl(strings.getString(1935894633) + ": %0", 0, 100000);
         this.scoreText = controller.createText();
         this.scoreText.setFlags(2, 16);
         this.scoreText.configure(scoreFormat, infoColor, 9);
         this.contentLayout.insertChild(5, this.scoreText);
         // The total is computed only here. The collector visits each item of the active tile and
         // its scoreSum goes into a fixed text line, so the total stays the same while this view
         // exists.
         ItemGroup levels = this.getLevelSession().getActiveTile();
         LevelStatsCollector stats = new LevelStatsCollector(levels.getName());
         stats.initialize();
         levels.forEachItem(stats);
         String totalLine = Strings.formatOne(strings.getString(1953461091) + ": %0", new Integer(stats.scoreSum));
         this.totalScoreText = controller.createText();
         this.totalScoreText.setFlags(2, 16);
         this.totalScoreText.configure(controller.createTextDrawable(totalLine), infoColor, 10);
         this.contentLayout.insertChild(6, this.totalScoreText);
      }

      // The friends label and row are built only when the app has at least one friend. Otherwise
      // friendsRow stays null, and both onLayout and selectLevel test for that.
      if (this.getApp().getFriends().count() > 0) {
         ImageResource label = controller.createDrawable(1668247153);
         this.friendsLabel = controller.createText();
         this.friendsLabel.setFlags(2, 16);
         this.friendsLabel.configure(label, infoColor, 9);
         this.contentLayout.insertChild(7, this.friendsLabel);
         ScrollableRowLayout row = (ScrollableRowLayout)controller.createSimpleObject(23);
         row.setLayer(8, true);
         row.configureSimple(0, 0.0F, -1);
         this.friendsRow = row;
         this.contentLayout.insertChild(8, row);
      }

      pager.setPendingChild(root);
      this.addHeaderButton(pager, 7, 1650549611);
      this.addSocialButtons(pager, "MAINSCREEN_SOCIALCLIENT_BUTTON_FLAGS");
      // The play button is the pager's trigger; selectLevel hides it for locked levels, and
      // onClick treats a click on it like a click on the landmap.
      this.playButton = (SpriteButton)pager.addTrigger(this.playButton = this.createLabeledButton(4, controller.createDrawable(1936026725), null));
      pager.addFlags(2097152);
      this.fadeOverlay = FadeOverlay.create(this);
      // The overlay starts fully transparent; update raises its alpha during the transition.
      this.fadeOverlay.setAlpha(0);
      return pager;
   }

   @Override
   protected void onLayout(BoundingBox area) {
      BoundingBox bounds = this.contentLayout.getShape();
      SceneNode layout = this.contentLayout;
      Transform background = this.backgroundNode.prepareMatrix();
      float height = bounds.extentY();
      // Outside compact mode the background also covers the pager's first item. Example: content
      // 400 high plus an item 80 high over a background shape 240 high gives scale 2.0.
      if (!this.compactMode) {
         height += this.getPager().getFirstItem().getShape().extentY();
      }

      float backgroundScale = height / this.backgroundNode.getShape().extentY();
      Vector3 center = Vector3.obtain();
      bounds.getCenter(center);
      // The content center is converted into the background parent's space before it becomes the
      // background's translation.
      layout.transformPoint(this.backgroundNode.getParent3(), center);
      background.setTranslationVec(center);
      background.setScale(backgroundScale, backgroundScale, 1.0F);
      float top = center.y + height / 2.0F;
      // Releases the vector obtained above; only its already computed y was needed for top.
      Vector3.releaseOne();
      float centerX = bounds.getCenterX();
      float arrowY = bounds.getCenterY();
      float nameHeight = this.levelNameText.getBounds().extentY();
      // lineHeight is the name height per line, margin is 35% of it, and middleY centers one line
      // in the bounds. Example: a name 60 high on 2 lines gives lineHeight 30 and margin 10.5.
      float lineHeight = nameHeight / this.levelNameText.getLineCount();
      float margin = 0.35F * lineHeight;
      float middleY = (bounds.minY + bounds.maxY - lineHeight) / 2.0F;
      float leftX = bounds.lerpX(0.05F);
      float rightX = bounds.lerpX(0.95F);
      // With scores shown, both score texts sit one margin above minY at 5% and 95% across, and
      // the arrows stay at the exact center; without scores the arrows move to middleY.
      if (this.scoreEnabled) {
         float scoreY = bounds.minY + margin;
         this.totalScoreText.prepareMatrix().setTranslation(rightX, scoreY, 0.0F);
         this.scoreText.prepareMatrix().setTranslation(leftX, scoreY, 0.0F);
      } else {
         arrowY = middleY;
      }

      if (this.friendsRow != null) {
         float labelY = bounds.minY;
         // The label and the row are right-aligned to rightX, and the row starts at the label's
         // top. The row is skipped while it has no shape.
         this.friendsLabel.prepareMatrix().setTranslation(rightX - this.friendsLabel.getBounds().getMaxX(), labelY, 0.0F);
         float rowY = labelY + this.friendsLabel.getBounds().getMaxY();
         BoundingBox rowBounds = this.friendsRow.getShape();
         if (rowBounds != null) {
            this.friendsRow.prepareMatrix().setTranslation(rightX - rowBounds.getMaxX(), rowY - rowBounds.minY, 0.0F);
         }
      }

      // Each arrow is offset by its own shape extent so that its outer edge lines up with the
      // bounds.
      this.prevButton.prepareMatrix().setTranslation(bounds.getMinX() - this.prevButton.getShape().minX, arrowY, 0.0F);
      this.nextButton.prepareMatrix().setTranslation(bounds.getMaxX() - this.nextButton.getShape().maxX, arrowY, 0.0F);
      this.lockedIcon.prepareMatrix().setTranslation(bounds.getCenterX(), middleY, 0.0F);
      float nameBottom = top - margin;
      float nameY = nameBottom - lineHeight;
      float halfHeight = nameHeight / 2.0F;
      // keep the level name inside the space above the landmap
      if (nameY + halfHeight > nameBottom) {
         // This only applies when the name has more than two lines. Example: top 500, margin 10,
         // three lines totalling 90 give nameBottom 490 and nameY 460; 460 + 45 exceeds 490, so
         // nameY becomes 445.
         nameY = nameBottom - halfHeight;
      }

      this.levelNameText.prepareMatrix().setTranslation(centerX, nameY, 0.0F);
      SceneController controller = this.getGame();
      Transform landmap = this.landmapView.prepareMatrix();
      float landmapSize = this.landmapScale * controller.getAverageScale();
      // The landmap is centered on middleY and pushed back to z = -25, with a uniform scale of
      // landmapScale times the average scale.
      landmap.setTranslation(bounds.getCenterX(), middleY, -25.0F);
      landmap.setScale(landmapSize, landmapSize, landmapSize);
   }

   @Override
   protected void sendAction(SceneRequest request) {
      // This only records the time and the request and starts the fade; the request itself runs
      // from update once progress reaches 1, and only while state is 1.
      this.transitionStartTime = this.getElapsedTime();
      this.pendingAction = request;
      FadeOverlay.start(this, this.fadeOverlay, true);
   }

   @Override
   protected boolean onClick(SceneNode node) {
      // The base class sees the click first. This scene acts only if the base returned false and
      // the state is 0. An arrow at its limit, or an ignored node, returns false. Every other
      // click in state 0 returns true, including an entry that canEnterLevel rejects.
      boolean handled = super.onClick(node);
      if (!handled && this.state == 0) {
         if (node == this.prevButton) {
            if (this.currentLevel <= 0) {
               return handled;
            }

            this.selectLevel(this.currentLevel - 1);
         } else if (node == this.nextButton) {
            if (this.currentLevel >= this.levelCount - 1) {
               return handled;
            }

            this.selectLevel(this.currentLevel + 1);
         } else {
            // Nodes other than the landmap and the play button fall through unhandled, and so do
            // these two while the lock icon carries flag 1024.
            if (node != this.landmapView && node != this.playButton || this.lockedIcon.hasFlag(1024)) {
               return handled;
            }

            if (this.canEnterLevel(this.getLevelSession().getActiveIndex(), this.currentLevel)) {
               ProjectionModel projection = this.getProjectionModel();
               // State 1 blocks any further arrow and entry clicks. The landmap's current position
               // and the vector to its projected target are stored for the transition.
               this.state = 1;
               this.landmapView.getMatrix().getTranslationVec(this.startPosition);
               AnimatedView view = this.landmapView;
               float offset = ProjectionUtil.getCenterOffset(projection);
               Vector3 target = tempTarget;
               ProjectionUtil.applyProjection(this, view, projection, offset, target);
               this.moveDelta.setDifference(target, this.startPosition);
            }
         }

         handled = true;
      }

      return handled;
   }

   private void selectLevel(int level) {
      // Callers keep level between 0 and levelCount - 1, because it indexes the landmaps,
      // UnitTypes and the tile's items.
      this.currentLevel = level;
      this.loadLandmap(level);
      PagerView pager = this.getPager();
      this.prevButton.setVisibleIfChanged(level > 0);
      this.nextButton.setVisibleIfChanged(level < this.levelCount - 1);
      ((FontSink)pager.getContent()).setWrapWidth(level);
      ItemGroup levels = this.getLevelSession().getActiveTile();
      ScoredLevel info = (ScoredLevel)levels.getItem(level);
      // Example: with lastReadyIndex 4, level 4 is open and level 5 is locked unless the unlock
      // purchase was seen.
      boolean locked = level > levels.lastReadyIndex() && !this.allLevelsUnlocked;
      this.lockedIcon.setVisibleIfChanged(locked);
      this.playButton.setVisibleIfChanged(!locked);
      app.log.Diagnostics.emit("LevelSelectScene", "selectLevel", "level " + (level + 1) + (locked ? " locked" : " open") + ", best score " + (info.getScoreOverride() == Integer.MIN_VALUE ? "none" : String.valueOf(info.getScoreOverride())));
      this.levelNameText.setWrapWidth(level);
      if (this.scoreEnabled) {
         int score = info.getScoreOverride();
         // Integer.MIN_VALUE marks a level with no score, so the score line is hidden instead of
         // showing that value.
         if (score == Integer.MIN_VALUE) {
            this.scoreText.setVisibleIfChanged(false);
         } else {
            this.scoreText.setVisibleIfChanged(true);
            this.scoreText.setWrapWidth(score);
         }
      }

      SceneNode friends = this.friendsRow;
      if (friends != null) {
         // The row is emptied first so that faces from the previous level don't pile up.
         friends.destroyChildren();
         EntityList players = ((GameCore)this.getSession()).buildPlayerList(false);
         int count = players.size();
         EntityList matching;
         // Players are filtered by this level's id with ItemFilters mode 3. With no players the
         // filter is skipped and count stays 0, so the null matching list is never read.
         if (count > 0) {
            matching = new EntityList(16, 32);
            ItemFilters.collectMatching(players, new IntValue(info.getLevelId()), 3, matching);
            count = matching.size();
         } else {
            matching = null;
         }

         if (count == 0) {
            this.friendsLabel.setVisibleIfChanged(false);
         } else {
            this.friendsLabel.setVisibleIfChanged(true);
            SceneController controller = this.getGame();

            for(int index = 0; index < count; ++index) {
               Texture picture = ((ProfileItem)matching.get(index)).getPicture();
               // Entries without a picture are skipped but still count toward the size share
               // below.
               if (picture != null) {
                  Sprite sprite = controller.createSprite();
                  // Each face is at most 48 units tall and shrinks to share 320 units when many
                  // match, divided by the picture height. Example: 10 matches gives min(48, 32) =
                  // 32, so a picture 64 high gets 0.5.
                  float scale = Math.min(48.0F, 320.0F / count) / picture.getHeight();
                  sprite.setTexture(picture, 0, controller.getAverageScale() * scale, 0.5F, 0.5F);
                  this.friendsRow.appendChild(sprite);
               }
            }
         }
      }
   }

   private void loadLandmap(int level) {
      // The old recolored texture is destroyed before the new one is built, so only one exists at
      // a time.
      NativeResource previous = this.landmapTexture;
      if (previous != null) {
         previous.destroy();
      }

      Texture mask = LevelScene.getSprite(level);
      int[] pixels = mask.getPixels();
      int length = pixels.length;
      // level must index both the landmaps and UnitTypes.unitTypes.
      int color = Terrain.colorForLevel(UnitTypes.unitTypes[level].kind);
      // pixels whose low byte is 255 become transparent, all others take the level color
      for (int index = 0; index < length; index++) {
         if ((pixels[index] & 0xff) == 255) {
            pixels[index] = 0;
         } else {
            pixels[index] = color;
         }
      }

      // The new texture has the mask's size and is set on the sprite with a 0.5, 0.5 anchor;
      // refreshBounds then updates the view for the new image.
      this.landmapTexture = this.getApp().getGraphics().getTextureFactory().createTexture(pixels, mask.getWidth(), mask.getHeight());
      SpriteButton view = (SpriteButton)this.landmapView;
      ((Sprite)view.getSprite()).setTexture(this.landmapTexture, 0, 1.0F, 0.5F, 0.5F);
      view.refreshBounds();
   }

   private void rotateLandmap(int elapsed, float speed) {
      // The step angle is speed times the elapsed factor. Example of the wrap: a running total of
      // 6.3 becomes about 0.017.
      float rotation = this.landmapRotation + speed * MathUtil.indexToFactor(elapsed);
      this.landmapRotation = rotation;
      if (rotation > 6.283185307179586) {
         this.landmapRotation = (float)(rotation % 6.283185307179586);
      }

      // The transform adds each rotation to the last, so it is turned by this step's angle.
      this.landmapView.prepareMatrix().setRotation(0, speed * MathUtil.indexToFactor(elapsed), 0.0F, 0.0F, 1.0F);
   }

   @Override
   public void onAssetsLoaded(AssetLoader loader) {
      super.onAssetsLoaded(loader);
      // The landmaps are stored statically in LevelScene once. The ids are cleared so later loads
      // skip this step.
      int[] assetIds = this.landmapAssetIds;
      if (assetIds != null) {
         int length = assetIds.length;
         Texture[] landmaps = new Texture[length];
         for (int index = 0; index < length; index++) {
            // Each handle sits at the same index as its landmap, so the table keeps the order of
            // the requests.
            landmaps[index] = (Texture)loader.get(this.landmapAssetIds[index]);
         }

         LevelScene.setSpriteTable(landmaps);
         this.landmapAssetIds = null;
      }

      // Both values are refreshed on every load, including loads that skip the landmap step.
      this.currentLevel = this.getLevelSession().getSubIndex();
      this.levelCount = LevelScene.getSpriteCount();
   }

   @Override
   public void requestAssets(AssetLoader loader) {
      super.requestAssets(loader);
      // Nothing is requested when LevelScene already holds landmaps, and then landmapAssetIds stays
      // null. There is one landmap per UnitTypes entry.
      if (LevelScene.getSprites() == null) {
         int count = UnitTypes.count();
         Texture[] landmaps = new Texture[count];
         Integer priority = new Integer(1);
         this.landmapAssetIds = new int[count];
         for (int index = 0; index < count; index++) {
            // Each landmap is requested by an index-suffixed path with priority 1, and its handle
            // is stored at that index for onAssetsLoaded.
            this.landmapAssetIds[index] = loader.request("Landmaps/landMap" + index, 2, 1, priority);
         }
      }
   }

   @Override
   public void onUnload() {
      super.onUnload();
      // The texture is released and the field cleared so that a later loadLandmap does not destroy
      // it a second time.
      NativeResource texture = this.landmapTexture;
      if (texture != null) {
         texture.destroy();
         this.landmapTexture = null;
      }
   }

   @Override
   public void onShow() {
      super.onShow();
      // Each show restarts idle in state 0 with no spin and scale 1.5, which also leaves state 2
      // after a finished transition.
      this.landmapRotation = 0.0F;
      this.state = 0;
      this.landmapScale = 1.5F;
      StoreService store = this.getApp().getStore();
      // When the store or the product is absent, the unlock flag keeps its previous value.
      if (store != null) {
         Product product = store.getCatalog().findProduct("unlock_levels_first_40");
         if (product != null && product.isPurchased()) {
            this.allLevelsUnlocked = true;
         }
      }

      // selectLevel runs after the purchase check so that the lock state reflects it.
      this.selectLevel(this.currentLevel);
   }

   @Override
   protected void update(int elapsed) {
      super.update(elapsed);
      int currentState = this.state;
      // State 0 spins slowly at 0.01 and state 1 at about 0.2; state 2 only runs the base update.
      if (currentState == 0) {
         this.rotateLandmap(elapsed, 0.01F);
      } else if (currentState == 1) {
         // fade in the overlay, then run the pending request once it is complete
         float progress = Math.min(1.0F, (float)(this.getElapsedTime() - this.transitionStartTime) / 495);
         this.rotateLandmap(elapsed, 0.19999999F);
         SceneNode overlay = this.fadeOverlay;
         if (overlay != null) {
            float alpha = 0.1F + progress;
            overlay.setAlpha((int)((alpha > 1.0F ? 1.0F : alpha) * 255.0F));
         }

         // Math.min clamps progress to exactly 1.0, so this test can pass, and switching to state
         // 2 keeps the request from running twice.
         if (progress == 1.0F) {
            this.state = 2;
            this.getNavigator().runAction(this.pendingAction);
            this.pendingAction = null;
         }
      }
   }
}
