/*
 * Draws an overlay of a two-part status bar and one sprite per handled pointer over the session's
 * visible bounds. Each onValue tick passes pointerEvent to the session, copies it into a bounding
 * box, redraws the bar from the context's offsets and mode, and hands each handled pointer to the
 * next sprite. createContent2 creates the pointer sprites, counted by NUM_POINTERS_MAX in the
 * constructor, inside a node sized for two more children. applyBounds redraws the bar when new
 * bounds arrive.
 */
package app.scene;

import app.game.AppContext;
import app.game.AppShell;
import app.geometry.BoundingBox;
import app.geometry.Rect2D;
import app.game.GameScene;
import app.scene3.SceneNode;
import gui.element.LineElement;
import input.Pointer;
import java.util.Enumeration;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.SceneController;
import ui.scene.TickView;

public class PointerScene extends OverlayScene
{
  private LineElement barTrack;
  private LineElement barFill;

  private final Rect2D pointerEvent;
  private final BoundingBox bounds;

  private TickView[] pointerSprites;


  public PointerScene( HomeScene context, int cx, int cy, SceneArgs myBundle )
  {
    super(context,cx,cy,myBundle );

    pointerEvent = new Rect2D();
    bounds = new BoundingBox();

    // disable overlay behavior
    resetOpener();
    resetDividers();
    resetBackground();

    setFlagMask(3,524480);
    addFlags(3,114692);
    addFlags(2,256);

    // create touch drawables
    int touchMax = context.getContext().getPreferences().getConfig().getInt("NUM_POINTERS_MAX");
    // Slots stay null until createContent2 fills them, and updatePointers indexes this array
    // directly.
    pointerSprites = new TickView[touchMax];
  }


  @Override
  public ui.scene2.SceneNode createController()
  {
    return null;
  }


  private void drawBar(BoundingBox bounds)
  {
    if(barTrack != null)
    {
      AppContext game = getContext();

      // set bar extend
      float barExt = 0.5f * bounds.extentX();
      float renderExt = game.getScreenWidth();

      // determine state bar positions
      float barLeft = (barExt * game.getOffsetX()) / renderExt;
      float barRight = (barExt * game.getOffsetY()) / renderExt;
      float barLeft2 = bounds.minX + barLeft;
      // The bar is offset from maxY by 1% of the bounds height.
      float barTop = bounds.maxY - 0.01f * bounds.extentY();

      // draw states bars
      int barTrackColor = 0xffff0000;
      barTrack.setColor(0,barTrackColor);
      barTrack.setLine(bounds.minX, barTop, barLeft2, barTop);

      // The fill is green in mode 30 and yellow otherwise, beside a red track.
      int barFillColor = (game.getMode() == 30) ? 0xff00ff00 : 0xffffff00;
      barFill.setColor(0,barFillColor);
      barFill.setLine(barLeft2, barTop, barLeft2 + barRight, barTop);

      // Both bar parts are hidden while session flag 16 is set.
      boolean showBar = ( getSession().isFlagSet(16) == false );
      barTrack.setVisible(showBar);
      barFill.setVisible(showBar);
    }
  }

  private void updatePointers(BoundingBox bounds)
  {
    AppContext game = getContext();
    AppShell gameApp = game.getApp();
    SceneBase activeScene = gameApp.getSceneManager().getActiveNode();

    int touchCount = 0;
    // Pointers are shown only when an active scene exists, app flag 8 is set, and that scene has
    // mask 2097152 in group 3 or lacks flag 1.
    if(activeScene != null && gameApp.isFlagSet(8))
    {
      boolean isDeviceScene = activeScene.hasFlagMask(3,2097152);
      if(isDeviceScene == true || activeScene.isFlagSet(1) == false)
      {
        // assign a pointer sprite to each consumed touch
        Enumeration touches = game.getPreferences().getPointers();
        long clockTime = System.currentTimeMillis();
        while(touches.hasMoreElements())
        {
          Pointer touch = (Pointer)touches.nextElement();
          if(touch.isHandled())
          {
            // touchCount advances per handled pointer, so the k-th handled pointer drives sprite
            // k.
            pointerSprites[touchCount++].onFrame(touch,clockTime,bounds);
          }
        }
      }
    }

    // deactivate unused touch drawables
    for(int i=touchCount; i<pointerSprites.length; i++)
    {
      // Sprites past the last handled pointer are hidden, so all are hidden when no pointer
      // qualifies.
      pointerSprites[i].setVisible(false);
    }
  }

  @Override
  public void onValue(int clockTime)
  {
    super.onValue(clockTime);

    // set active visible bounds
    getSession().setBounds(pointerEvent);
    // The bar and the pointers both draw from this box for the current tick.
    bounds.setFromRect(pointerEvent);

    // draw internal state
    drawBar(bounds);

    // draw touch events (if any)
    updatePointers(bounds);
  }


  @Override
  protected void applyBounds(BoundingBox nextBounds)
  {
    super.applyBounds(nextBounds);

    // draw internal state
    drawBar(nextBounds);
  }


  @Override
  protected SceneNode createContent2()
  {
    // create layout
    SceneController scene = getGame();
    int cnt = pointerSprites.length;
    SceneNode group = scene.createSquareNode(cnt+2,true);
    group.setFlagMask(2,64);

    // add pointer sprites
    for(int i=0; i<cnt; i++)
    {
      TickView sprite = (TickView)scene.createNode(511, 0);
      pointerSprites[i] = sprite;
      group.addChild2(sprite);
    }

    return group;
  }
}
