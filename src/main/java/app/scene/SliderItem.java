package app.scene;

import app.game.GameSettings;
import app.math.MathUtil;
import ui.scene.ViewParams;

/**
 A slider item that writes its position to one or more integer settings.

 The range of the slider is taken from the first key.
 */
public class SliderItem extends NavigableScene
{
  private final GameSettings settings;
  private final String[] keys;
  private final int minValue;
  private final int maxValue;


  public SliderItem( HomeScene context, int cx, int cy, ViewParams initBundle, GameSettings settings, String[] keys )
  {
    super(context,cx,cy,initBundle );

    // data
    this.settings = settings;
    this.keys = keys;

    minValue = settings.getMinValue( primaryKey() );
    maxValue = settings.getMaxValue( primaryKey() );
  }


  private String primaryKey()
  {
    return keys[0];
  }


  /**
   * The share of the slider's travel that position stands for: 0 for the first step and 1 for the
   * last, and 0 when there is only one step.
   */
  private float getFraction(int position)
  {
    int steps = getLevelCount();
    return steps > 1 ? (float)position / (steps - 1) : 0.0f;
  }


  @Override
  protected void onLayerChanged( int layerId, int arg )
  {
    super.onLayerChanged( layerId,arg );

    // Layer id -1 syncs the slider position from the stored setting.
    if(layerId == -1)
    {
      // determine slider position
      int intValue = settings.getInt( primaryKey() );
      int positionCnt = getLevelCount();
      int position = 0;
      if(positionCnt != 1)
      {
        position = (positionCnt - 1) * (intValue - minValue) / (maxValue - minValue);
      }

      // set slider position from setting
      position = 0;
      // One step gives position 0. Two steps act as a switch: 0 only when the value is 0, 1
      // otherwise. More steps map linearly with truncation and need maxValue > minValue. Example:
      // range 0..100, 5 steps, value 60 gives 4 * 60 / 100 = 2.
      if(positionCnt != 1)
      {
        if( positionCnt==2 ) position = (intValue == 0) ?  0: 1;
        else position = (positionCnt - 1) * (intValue - minValue) / (maxValue - minValue);
      }

      super.setValue( position );
    }
  }


  /**
   * The value for this position is interpolated between minValue and maxValue and written to every
   * key. All keys therefore get one value taken from the first key's range. Example: fraction 0.5
   * over 0..100 gives 50.
   */
  @Override
  public void setValue(int position)
  {
    super.setValue(position);

    // map the position onto the range between minimum and maximum setting
    float fraction = getFraction(position);
    int intValue = MathUtil.lerp(minValue,maxValue,fraction);
    for(int i=0; i < keys.length; i++)
    {
      settings.setIntSetting(keys[i],intValue);
    }
  }
}
