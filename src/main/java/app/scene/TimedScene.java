/*
 * Base for overlay scenes that play a timed order through the cached sound player and keep the
 * counter it yields as the current value. setLabel loads a key into player slot 1, and each
 * onValue tick with positive clock time, no pending panel action, no transition and no timer
 * target plays the order with timer as listener. finish updates the timer and clears layer 1.
 */
package app.scene;

import app.game.GameScene;
import app.resource.ResourceBank;
import app.units.MoveOrder;
import app.units.UnitHandle;
import ui.scene.SceneArgs;

public abstract class TimedScene extends OverlayScene
{
  /**
   * Unique id set as layer 1 in the constructor; finish clears that layer.
   */
  protected final static int FIRST_LAYER = nextSceneId();

  private final UnitHandle timer;
  private final MoveOrder resultHolder;
  private int currentValue;
  private boolean hasValue;


  public TimedScene( HomeScene context, int cx, int cy, SceneArgs myBundle, int value )
  {
    super(context,cx,cy,myBundle );

    // create unit
    timer = new UnitHandle();
    resultHolder = new MoveOrder();
    currentValue = value;

    // set timed behavior
    setLayer(0,-2);
    setLayer(1,FIRST_LAYER);
  }


  @Override
  public void onEvent(ResourceBank resourceBank)
  {
    super.onEvent(resourceBank);

    // The timer is updated after base event handling.
    timer.update();
  }


  public final int getCurrentValue() { return currentValue; }

  public void setLabel( String key, boolean useDefaultValue )
  {
    // The flag is passed into the order played in onValue. The key is loaded into player slot 1.
    hasValue = useDefaultValue;
    getCachedFrame().load(1,0,key);
  }


  @Override
  public void finish()
  {
    super.finish();

    timer.update();
    clearLayer(1);
  }


  @Override
  public void onShown()
  {
    super.onShown();

    // With mask 262144 in group 3 set, the scene's own bundle is run as a panel action when shown.
    if(hasFlagMask(3,262144))
    {
      GameScene scene = getScenePanel();
      scene.runAction(getBundle());
    }
  }


  @Override
  public void onValue(int clockTime)
  {
    super.onValue(clockTime);

    // determine current value
    if(getScenePanel().hasPendingAction() == false && isTransitioning() == false)
    {
      if(clockTime > 0 && timer.hasTarget() == false)
      {
        // execute timer task
        resultHolder.setPositionAndListener(0,0,2,hasValue,timer);
        getCachedFrame().playOrder(resultHolder);

        // determine current value
        if(timer.hasTarget())
        {
          // Changes only when playing the order gave the timer a target; otherwise the constructor
          // value or the last counter is kept.
          currentValue = resultHolder.getCounter();
        }
      }
    }
  }
}
