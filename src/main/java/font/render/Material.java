package font.render;

import app.graphics.DrawContext;

/**
 * A drop shadow over another font: each character is drawn first in channel 0's color, moved by
 * the offset, then in channel 1's color at its place. Parameters 0 and 1 hold the offset negated.
 */
public class Material
extends FontDelegate
{
  private final int[] shadowChannels;
  private final float[] params = new float[ 2 ];

  public Material( int[] channels )
  {
    shadowChannels = channels;
  }

  protected Material( Material source )
  {
    super( source );
    shadowChannels = (int[])source.shadowChannels.clone();
    params[ 0 ] = source.params[ 0 ];
    params[ 1 ] = source.params[ 1 ];
  }

  @Override
  public Object createCopy()
  {
    return new Material( this );
  }

  public void setParam( int index, float value )
  {
    params[ index ] = value;
  }

  @Override
  public int getChannelCount()
  {
    return shadowChannels.length;
  }

  @Override
  public int getChannelValue( int channel )
  {
    return shadowChannels[ channel ];
  }

  @Override
  public void setChannelValue( int channel, int value )
  {
    shadowChannels[ channel ] = value;
  }

  @Override
  public void drawTo( DrawContext context, char c, float x, float y, int anchor )
  {
    int color = context.getColor();
    context.storeColor( shadowChannels[ 0 ] );
    target.drawTo( context, c, x - params[ 0 ], y - params[ 1 ], anchor );
    context.storeColor( shadowChannels[ 1 ] );
    target.drawTo( context, c, x, y, anchor );
    context.storeColor( color );
  }
}
