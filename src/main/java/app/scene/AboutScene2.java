/*
 * Builds the general about page as a scrolling list inside an overlay scene. createContent2 asks
 * the controller for a value view, fills it through populateAboutInfo using the scene's config and
 * the app's config, creates the overlay layer on the active pager, and then sets the list as the
 * pager's content. populateAboutInfo reads localized strings from the controller's string table.
 * It appends rows in a fixed order: an optional caption header, the version line, a contact
 * message, an optional link scene, and a last text element in the default font.
 */
package app.scene;

import app.scene3.SceneNode;
import app.text2.Strings;
import app.config.AppConfig;
import text.DefaultFont;
import text.TextLiteral;
import font.render.Color;
import gui.element.TextElement;
import app.res.StringTable;
import ui.scene.CaptionNode;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.SceneController;
import ui.scene.ValueView;
import ui.scene.ViewParams;

public class AboutScene2 extends OverlayScene {
   public AboutScene2(HomeScene params, int w, int h, SceneArgs data) {
      super(params, w, h, data);
      this.setAbbreviatedTitle("SceneAboutGeneral");
   }

   /**
    * The scroller's scene is cast to SceneController, so the scroller must belong to one. cfg1
    * supplies the version, and cfg2 decides whether the link scene is enabled. Rows appear in the
    * order they are attached.
    */
   static void populateAboutInfo(SceneBase scene, ValueView scroller, AppConfig cfg1, AppConfig cfg2, Color bgColor, Color textColor) {
      SceneController controller = (SceneController)scroller.getScene();
      StringTable strings = controller.getStrings();
      String title = strings.getString(1634759785);
      String version = cfg1.getString("APP_VERSION");
      String appVersion = Strings.formatOne(strings.getString(1986359923), version);
      String email = strings.getString(1668903472);
      String emailLabel = strings.getString(1668246896);
      // The format string gets the label as its first argument and the address as its second.
      String message = Strings.formatArgs(strings.getString(1668315508), new Object[]{emailLabel, email});
      // The header node is optional. A null result skips it, and a node that is not a CaptionNode
      // is attached without the title text.
      SceneNode scenePanel = (SceneNode)controller.createObjectWithoutPool(510, 2, null);
      if (scenePanel != null) {
         if (scenePanel instanceof CaptionNode) {
            ((CaptionNode)scenePanel).setText(new TextLiteral(title), bgColor);
         }

         scroller.attachAndRefresh(scenePanel);
      }

      TextElement appElement = controller.createTextElement();
      // The leading newline puts a blank line between the header and the version text.
      appElement.configure(new TextLiteral("\n" + appVersion), textColor, 36);
      scroller.attachAndRefresh(appElement);
      TextElement infoElement = controller.createTextElement();
      infoElement.configure(new TextLiteral(message), textColor, 36);
      scroller.attachAndRefresh(infoElement);
      String linksMessage = strings.getString(1752002663);
      // The link row is added only when the table's text differs from the "#ERR#" marker.
      if (!linksMessage.equals("#ERR#")) {
         ViewParams messageParams = new ViewParams(new TextLiteral(linksMessage), textColor);
         messageParams.text = linksMessage;
         SceneNode messageScene = scene.spawnScene(12, messageParams);
         // When the flag is off, the link scene is still shown, but its controller is disabled.
         if (!cfg2.getBoolean("EXTERNAL_LINKS_ENABLED", 8)) {
            messageScene.getController().setEnabled(false);
         }

         scroller.attachAndRefresh(messageScene);
      }

      TextElement creditsElement = controller.createTextElement();
      creditsElement.configure(DefaultFont.DEFAULT, textColor, 36);
      scroller.attachAndRefresh(creditsElement);
   }

   @Override
   protected SceneNode createContent2() {
      SceneController controller = this.getGame();
      PagerView pager = this.getActiveChild();
      ValueView details = (ValueView)controller.createNode(505, 0);
      populateAboutInfo(this, details, this.getContext().getConfig(), this.getContext().getApp().getConfig(), controller.getColor(0), controller.getColor(2));
      this.createOverlayLayer(pager);
      pager.setContent(details);
      return pager;
   }
}
