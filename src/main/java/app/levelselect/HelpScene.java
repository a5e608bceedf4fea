/*
 * Multi-page help overlay with pages 0 to 6. Each page shows one text from a seven-entry text set,
 * and some pages also show an illustration node. createContent2 builds the tree and creates every
 * page node up front. Its nested layers are pager, root, inset layout, then a row layout and the
 * close button. selectPage swaps which node follows the text in the row layout. The close button
 * acts as "next" until page 6, and there it runs the scene's pending request. onValue wobbles the
 * page-1/2 illustration each tick.
 */
package app.levelselect;

import app.draw.DrawList;
import app.game.GameContext;
import app.game.SceneDirector;
import app.game.SceneRequest;
import app.game.combat.UnitTypes;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.content.StringChoiceText;
import tags.Tags;
import app.scene.HomeScene;
import app.scene.OverlayScene;
import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import app.text2.Strings;
import app.ui.layout.InsetLayout;
import app.ui.layout.ScrollableRowLayout;
import app.ui2.GameCore;
import font.render.Color;
import gui.element.TextElement;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;

public class HelpScene extends OverlayScene {
   private static final DrawList HELP_MAP;
   private SceneNode closeButton;
   private SceneNode page3Node;
   private SceneNode page12Node;
   private SceneNode page4Node;
   private SceneNode navBar;
   private InsetLayout insetLayout;
   private ScrollableRowLayout rowLayout;
   private TextElement textElement;
   private Color textColor;
   /**
    * Current page, 0 to 6. onShown starts it at 0 and each close-button press adds one.
    */
   private int currentPage;
   /**
    * Accumulated sine phase for the illustration wobble. It persists across page changes.
    */
   private float wobblePhase;
   private float wobble;
   /**
    * Control variant from the app's control profiles. It chooses the text offsets in buildText,
    * and page12Node exists only when it is 2.
    */
   private final int variant;

   static {
      HELP_MAP = new DrawList(new int[]{508, 127, 605, -2, 606, -2, 607, -2, 615, -2, 614, -2, 616, -2});
   }

   public HelpScene(HomeScene home, int first, int second, SceneArgs args) {
      super(home, first, second, args);
      // Layer 0 receives HELP_MAP's ids, which include those created in createContent2.
      this.mergeLayer(0, HELP_MAP);
      GameContext context = home.getContext();
      this.variant = ((GameCore)context.getApp()).getControlProfiles().forContext(context).getVariant();
      this.setName("BGSceneHelpInstructions");
   }

   /**
    * Texts for indexes 1, 2 and 5 have variants. Variant 0 looks at index+10 first and variant 1
    * at index+20. On handedness devices indexes 2 and 5 use +30 whatever the variant. If the
    * variant text is null, the base index is used. For example, variant 1 with index 5 on a
    * handedness device tries 35, then 5. Page 6 text gets the number of unit types formatted in.
    */
   private String buildText(int index) {
      boolean hasVariants = this.isTextIndex(index);
      // variant texts are stored at fixed offsets from the base index
      int offset = 0;
      if(hasVariants) {
         int variant = this.variant;
         if(variant == 0) {
            offset = 10;
         } else if(variant == 1) {
            offset = 20;
         }

         if(this.getContext().supportsHandedness() && (index == 2 || index == 5)) {
            offset = 30;
         }
      }

      String text = this.lookupText(offset + index);
      if(text == null) {
         text = this.lookupText(index);
      }

      return index == 6 ? Strings.formatOne(text, new Integer(UnitTypes.count())) : text;
   }

   /**
    * buildText treats a null result as absent text and falls back to the base index.
    */
   private String lookupText(int index) {
      return this.getStrings().get(Tags.indexed(1752707120, index));
   }

   private boolean isTextIndex(int index) {
      return index == 1 || index == 2 || index == 5;
   }

   /**
    * Creates the node for a resource id and detaches it from any controller before it joins the
    * nav bar.
    */
   private SceneNode findButton(SceneController controller, int id) {
      SceneNode node = (SceneNode)controller.createSimpleObject(id);
      node.setController(null);
      return node;
   }

   /**
    * The row layout is rebuilt from scratch, with the text element always first. Pages 0 and 6
    * show text only. On pages 1 and 2 without page12Node (any variant other than 2) the method
    * returns after adding the text. Otherwise the node's transform is reset, so each visit starts
    * the wobble from an unrotated pose.
    */
   private void selectPage(int page) {
      this.currentPage = page;
      this.textElement.setWrapWidth(page);
      this.rowLayout.clearChildren();
      this.rowLayout.addChild(this.textElement);
      switch(page) {
      case 1:
      case 2:
         SceneNode node = this.page12Node;
         if(node == null) {
            return;
         }

         node.prepareMatrix().reset();
         this.rowLayout.addChild(this.page12Node);
         break;
      case 3:
         this.rowLayout.addChild(this.page3Node);
         break;
      case 4:
         this.rowLayout.addChild(this.page4Node);
         break;
      case 5:
         this.rowLayout.addChild(this.navBar);
      }

   }

   @Override
   public void invalidate() {
      // navBar lives outside the row layout except on page 5, so it is marked dirty separately.
      super.invalidate();
      DirtyFlags.mark(this.navBar);
   }

   @Override
   protected boolean canAttachChild(SceneNode node) {
      // The base result is returned unchanged. The close-button handling below runs only when the
      // base class did not handle the node.
      boolean handled = super.canAttachChild(node);
      if(!handled && node == this.closeButton) {
         int page = this.currentPage;
         // Pages 0 to 5 advance by one. From page 6 the bundled request runs, or action 3 when
         // there is none.
         if(page < 6) {
            page++;
            this.selectPage(page);
         } else {
            SceneDirector director = this.getScenePanel();
            SceneRequest request = this.getBundle();
            if(request != null) {
               director.runAction(request);
            } else {
               director.tryAction(3);
            }
         }
      }

      return handled;
   }

   /**
    * createContent2 must already have run, because insetLayout, closeButton and rowLayout are read
    * here.
    */
   @Override
   public void setContentBounds(BoundingBox bounds) {
      super.setContentBounds(bounds);
      BoundingBox insetBounds = this.insetLayout.getShape();
      // The close button's extents are subtracted from the inset area's maximum corner, pinning it
      // inside that corner.
      this.closeButton.prepareMatrix().setTranslation(insetBounds.getMaxX() - this.closeButton.getShape().extentX(), insetBounds.getMaxY() - this.closeButton.getShape().extentY(), 0.0F);
      // The row layout sits at the inset centre horizontally and half its vertical extent below
      // the centre vertically.
      this.rowLayout.prepareMatrix().setTranslation(insetBounds.getCenterX(), insetBounds.getCenterY() - this.rowLayout.getShape().extentY() / 2.0F, 0.0F);
   }

   @Override
   protected SceneNode createContent2() {
      SceneController controller = this.getGame();
      PagerView pager = (PagerView)controller.createSimpleObject(512);
      SceneNode root = (SceneNode)controller.createSimpleObject(12);
      // Padding is a third of the size of colour 3. For example, size 24 gives 8, and the nav bar
      // spacing is twice that, 16.
      float padding = (this.textColor = controller.getColor(3)).getSize() / 3.0F;
      root.setLayer(1, false);
      (this.insetLayout = (InsetLayout)controller.createSimpleObject(26)).setLayer(2, false);
      this.insetLayout.setSymmetricInsets(padding, padding);
      root.insertChild(0, this.insetLayout);
      (this.rowLayout = (ScrollableRowLayout)controller.createSimpleObject(23)).setLayoutFlags(2, 16);
      this.rowLayout.setLayer(2, false);
      this.rowLayout.configureSimple(1, padding, -1);
      this.insetLayout.insertChild(0, this.rowLayout);
      (this.closeButton = this.createScene(127)).peekController().setState(65539);
      this.insetLayout.insertChild(1, this.closeButton);
      // One text per page, 0 to 6, built once when the content is created, so a later variant
      // change does not update it.
      StringChoiceText texts = new StringChoiceText(7);
      for(int index = 0; index < 7; index++) {
         texts.set(index, this.buildText(index));
      }

      (this.textElement = controller.createTextElement()).configure(texts, this.textColor, 36);
      this.rowLayout.addChild(this.textElement);
      this.page3Node = (SceneNode)controller.createSimpleObject(605);
      this.page4Node = (SceneNode)controller.createSimpleObject(607);
      // Only variant 2 has a page 1/2 illustration. Every use of page12Node checks for null.
      if(this.variant == 2) {
         this.page12Node = (SceneNode)controller.createSimpleObject(606);
      }

      // The nav bar holds three buttons. selectPage adds it to the row only on page 5.
      ScrollableRowLayout navigation = (ScrollableRowLayout)controller.createSimpleObject(23);
      navigation.setLayer(3, false);
      navigation.configureSimple(0, padding * 2.0F, 36);
      navigation.addChild(this.findButton(controller, 616));
      navigation.addChild(this.findButton(controller, 614));
      navigation.addChild(this.findButton(controller, 615));
      this.navBar = navigation;
      pager.setPendingChild(root);
      this.createOverlayLayerFor(pager, 7, 1650549611);
      return pager;
   }

   @Override
   public void finish() {
      // Only the current page's node is in the row layout at any time. The row is emptied first,
      // and each page node, the text element and the nav bar are destroyed explicitly. page12Node
      // may be null.
      this.rowLayout.clearChildren();
      super.finish();
      this.textElement.destroy();
      this.page3Node.destroy();
      this.page4Node.destroy();
      SceneNode node = this.page12Node;
      if(node != null) {
         node.destroy();
      }

      this.navBar.destroy();
   }

   @Override
   public void onShown() {
      super.onShown();
      this.selectPage(0);
   }

   /**
    * The phase grows by delta*0.1/33 each tick, so delta 33 adds 0.1. The wobble is half the sine,
    * which keeps it within ±0.5. On page 1 it turns the node by 0.6 times the wobble around z. On
    * the other matching pages it turns it by 0.3 times the wobble around x.
    */
   @Override
   public void onValue(int delta) {
      super.onValue(delta);
      // Runs when the current page is 1, 2 or 5 and page12Node exists.
      if(this.isTextIndex(this.currentPage) && this.page12Node != null) {
         this.wobble = (float)Math.sin((double)(this.wobblePhase += delta * 0.1F / 33.0F)) / 2.0F;
         Transform transform = this.page12Node.prepareMatrix();
         if(this.currentPage == 1) {
            transform.setRotation(0, this.wobble * 0.6F, 0.0F, 0.0F, 1.0F);
         } else {
            transform.setRotation(0, this.wobble * 0.3F, 1.0F, 0.0F, 0.0F);
         }
      }

   }
}
