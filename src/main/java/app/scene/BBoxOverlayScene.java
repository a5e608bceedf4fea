/*
 * Builds an advert-privacy overlay: a scrolling list with a title, two styled texts, a privacy
 * message, and two choice buttons. The constructor merges a draw list for items 80 and 81 into
 * layer 0, and addButtons and createContent2 create scenes with those same two ids. canAttachChild
 * handles two child hashes the superclass leaves unhandled. Each one writes a personalized or
 * non-personalized value to the "AdvertPrivacyStatus" setting and then requests the scene to
 * finish. createContent2 picks all its fonts from one glyph flag, and that same flag decides
 * whether the buttons go straight into the list or into a row layout.
 */
package app.scene;

import app.scene3.Container;
import app.scene3.SceneNode;
import app.text2.Strings;
import text.DefaultFont;
import app.content.ImageResource;
import app.draw.DrawList;
import app.config.AppConfig;
import font.render.Color;
import font.render.FontManager;
import gui.element.TextElement;
import app.ui.layout.ScrollableRowLayout;
import app.res.StringTable;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;
import ui.scene.ValueView;

public class BBoxOverlayScene extends OverlayScene {
   private static final DrawList OVERLAY_DRAW_LIST = new DrawList(new int[]{508, 80, 508, 81});
   /**
    * While anchorSlot holds its initial value, getAnchorCell picks the footer decor or color 8
    * rather than indexing a controller color with it.
    */
   private int anchorSlot = 589505315;
   private boolean showOverlay;

   public BBoxOverlayScene(HomeScene context, int left, int top, SceneArgs container) {
      super(context, left, top, container);
      // The 3/4 flag pair is set only when the scene is placed at top 0.
      if (top == 0) {
         this.setFlags(3, 4);
      }

      this.showBBoxCoverage("sceneOverlayBBoxLarge");
      this.mergeLayer(0, OVERLAY_DRAW_LIST);
   }

   @Override
   protected boolean canAttachChild(SceneNode component) {
      // The superclass gets the first chance to handle the child. The result is true only if it or
      // one of the two hashes below handled it.
      boolean intermediateNode = super.canAttachChild(component);
      if (!intermediateNode) {
         AppConfig settings;
         int type = component.getHash();
         switch (type) {
            case 1633972334:
               settings = this.getContext().getApp().getPreferences().getSettings();
               // The choice is saved to settings before requestFinish, so it is stored even though
               // the scene closes. Any other hash leaves the result false.
               settings.putString("AdvertPrivacyStatus", "PrivacyStatusNonPersonalized");
               this.requestFinish();
               intermediateNode = true;
               break;
            case 1633972345:
               settings = this.getContext().getApp().getPreferences().getSettings();
               settings.putString("AdvertPrivacyStatus", "PrivacyStatusPersonalized");
               this.requestFinish();
               intermediateNode = true;
         }
      }

      return intermediateNode;
   }

   protected void addButtons(Container parent, Color fontDrawable, int limit) {
      parent.appendChild(this.createSceneWith(80, null, fontDrawable));
      parent.appendChild(this.createSceneWith(81, null, fontDrawable));
   }

   protected Color getAnchorCell() {
      // Three-way choice. With the initial slot, a scene that has a parent uses the footer decor
      // and one without uses color 8. Any other slot is used as a color index.
      return this.anchorSlot == 589505315 ? (this.hasParent() ? this.createFooterDecor() : this.getGame().getColor(8)) : this.getGame().getColor(this.anchorSlot);
   }

   @Override
   protected AnimatedView createOverlayBox(int itemType, DefaultFont font) {
      AnimatedView intermediateNode = super.createOverlayBox(itemType, font);
      if (this.showOverlay) {
         intermediateNode.getChildAt(0);
      }

      return intermediateNode;
   }

   @Override
   protected SceneNode createContent2() {
      SceneController controller = this.getGame();
      PagerView scroller = this.getActiveChild();
      ValueView details = (ValueView)controller.createNode(505, 0);
      FontManager fonts = controller.getFontManager();
      Color errorFontColor = this.createHeaderDecor();
      Color messageFontColor = this.createFooterDecor();
      // Font sizes are fractions of base size 1. For example, base 1000 gives 40 for the first
      // text, 50 for the second, and 30 for the privacy message.
      float size = controller.getBaseSize(1);
      float textAdvert = size * 0.04F;
      float errorFontSize = size * 0.05F;
      float messageFontSize = size * 0.03F;
      // Flag 4096 on the header glyph switches all three fonts to controller color 4. It also
      // makes the buttons get attached directly instead of inside a row layout.
      boolean useBitmapFonts = errorFontColor.getGlyph().hasFlag(4096);
      Color errorFont;
      Color privacyFont;
      Color appSpecificFont;
      if (useBitmapFonts) {
         errorFont = controller.getColor(4);
         privacyFont = controller.getColor(4);
         appSpecificFont = controller.getColor(4);
      } else {
         // Each styled font takes the default font of the header's or footer's glyph family, with
         // -4 as the second argument.
         errorFont = controller.createStyledFont(fonts.getDefaultFont(messageFontColor.getGlyph().getFamily()), -4, textAdvert);
         privacyFont = controller.createStyledFont(fonts.getDefaultFont(errorFontColor.getGlyph().getFamily()), -4, errorFontSize);
         appSpecificFont = controller.createStyledFont(fonts.getDefaultFont(messageFontColor.getGlyph().getFamily()), -4, messageFontSize);
      }

      // Each font is invalidated before any text element uses it.
      errorFont.invalidate();
      privacyFont.invalidate();
      appSpecificFont.invalidate();
      ImageResource title = controller.createDrawable(1633972340);
      // The gap inserted after the title and after the privacy text is half the footer's advance.
      // An advance of 24 gives a gap of 12.
      float spacing = messageFontColor.getAdvance() / 2.0F;
      // With flag pair 3/8, the title goes into the overlay style and the pager switches to mode
      // 3. Otherwise the title is added as the first list row.
      if (this.hasFlag(3, 8)) {
         this.applyOverlayStyle(title, false);
         scroller.setMode(3);
      } else {
         TextElement appElement = controller.createTextElement();
         appElement.setStyle(title, errorFontColor);
         details.attachAndRefresh(appElement);
         details.applyValue(spacing);
      }

      TextElement errorElement = controller.createTextElement();
      errorElement.setStyle(controller.createDrawable(1633972324), errorFont);
      details.attachAndRefresh(errorElement);
      TextElement privacyElement = controller.createTextElement();
      privacyElement.setStyle(controller.createDrawable(1633972337), privacyFont);
      details.attachAndRefresh(privacyElement);
      StringTable table = this.getStrings();
      String privacyMessage = table.getString(1633972333);
      String[] publisherNames = this.getContext().getAdvertManager().getPublishers();
      // The publisher list is optional. Names are joined with ", ", so {"A", "B"} becomes "A, B".
      // That text fills the client format string, and the result is appended to the privacy
      // message with joinWithGap.
      if (publisherNames != null) {
         String clientFormat = table.getString(1633972336);
         String publisherString = Strings.joinWith(publisherNames, new StringBuilder().append("").append(',').append(" ").toString());
         privacyMessage = Strings.joinWithGap(privacyMessage, Strings.formatOne(clientFormat, publisherString));
      }

      TextElement privacyInfoElement = controller.createTextElement();
      privacyInfoElement.setStyle(controller.createTextDrawable(privacyMessage), appSpecificFont);
      details.attachAndRefresh(privacyInfoElement);
      details.applyValue(spacing);
      Color anchorCell = this.getAnchorCell();
      ScrollableRowLayout inner;
      if (useBitmapFonts) {
         details.attachAndRefresh(this.createSceneWith(80, null, anchorCell));
         details.attachAndRefresh(this.createSceneWith(81, null, anchorCell));
      } else {
         // The buttons are placed in a row layout node of type 23, which is then appended to the
         // list as one child.
         inner = (ScrollableRowLayout)controller.createNode(23, 0);
         inner.configureSimple(0, 1.7014117E38F, 9);
         inner.setLayer(2, true);
         this.addButtons(inner, anchorCell, 0);
         details.appendChild(inner);
      }

      // The overlay layer is created on the pager before the list becomes its content. The pager's
      // overlay then takes the list's children.
      this.createOverlayLayer(scroller);
      scroller.setContent(details);
      scroller.getOverlay().attachChildren(details);
      return scroller;
   }

   @Override
   protected void onShown() {
      super.onShown();
   }
}
