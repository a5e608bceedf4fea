/*
 * Shows a loading overlay with one localized line of text and closes itself once the loader has no
 * active work. The constructor sets task flags and removes opener and background, and onValue
 * skips the first tick and any transition before checking the loader.
 */
package app.scene;

import app.game.AppContext;
import app.scene3.SceneNode;
import text.TextLiteral;
import font.render.Color;
import gui.element.TextElement;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;
import ui.scene.ValueView;

public class LoadingScene extends OverlayScene
{
  private int frameCount;


  public LoadingScene(HomeScene context, int cx, int cy, SceneArgs myBundle )
  {
    super(context,cx,cy,myBundle );

    // set task scene state
    setFlagMask(3,131072);
    // The extra flags 98304 are added only when session flag 8 is clear.
    if(getSession().isFlagSet(8) == false)
      addFlags(3,98304);

    resetOpener();
    resetBackground();

    setAbbreviatedTitle("SceneLoad");
  }


  @Override
  protected SceneNode createContent2()
  {
    SceneController scene = getGame();

    PagerView pager = getActiveChild();
    ValueView list = (ValueView)scene.createNode(505, 0);

    // create text entries
    Color textColor = scene.getColor(1);

    String m = scene.getStrings().getString(1819238756);
    // A string equal to #ERR# is replaced by a single space.
    if(m.equals("#ERR#") == true) m = " ";

    TextElement sprite = scene.createText();
    sprite.configure( new TextLiteral(m),textColor,36 );
    list.appendChild(sprite);

    pager.setPendingChild(list);
    return pager;
  }


  @Override
  public void onValue(int clockTime)
  {
    super.onValue(clockTime);

    // close after resources were loaded
    if(frameCount > 0 && isTransitioning() == false)
    {
      // frameCount > 0 skips the first tick, so the loader is first checked on the second one; the
      // close action runs once its active count is 0.
      AppContext gameCore = getContext();
      if(gameCore.getLoader().getActiveCount() == 0)
      {
        getScenePanel().runCloseAction();
      }
    }

    frameCount++;
  }
}
