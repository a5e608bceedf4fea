/*
 * Static helpers shared by the render package. splitViewport gives each eye its part of a
 * side-by-side layout, computeSpan folds an index array into one count, and stereoPassCount maps a
 * stereo type to a pass count. Class initialisation creates three 65536-entry buffer pools, takes
 * the math provider and its capacity, and fills two small fixed index tables.
 */
package app.render;

import app.buffer.BufferPool;
import app.buffer.BufferUtil;
import app.buffer.ByteBufferPool;
import app.buffer.IntBufferPool;
import app.buffer.ShortBufferPool;
import app.geometry.Rect2D;
import app.math.MathUtil;
import app.texture.Texture;

public abstract class StereoUtil
  {
  public static final BufferPool bufferPoolA;
  public static final BufferPool bufferPoolB;
  public static final BufferPool bufferPoolC;
  protected static final Texture defaultContext;
  public static final int defaultCapacity;
  public static final int quadIndexCount;
  private static final short[] quadIndices;
  private static final short[] lineLoopIndices;

  /**
   * Types 0, 1 and 3 copy the source whole. Any other type halves the width: eye 0 takes the left
   * half and any other eye the right half. Example: width 801 gives 400 to each eye, with the
   * right half starting at left + 400.
   */
  public static void splitViewport(Rect2D source, Rect2D target, int stereoType, int eye)
    {
    if (stereoType != 0 && stereoType != 1 && stereoType != 3)
      {
      int x = source.left;
      if (eye == 0)
        {
        target.left = x;
        target.top = source.top;
        target.width = source.width / 2;
        }
      else
        {
        target.left = x + source.width / 2;
        target.top = source.top;
        target.width = source.width / 2;
        }
      target.height = source.height;
      }
    else
      {
      target.copyFrom(source);
      }
    }

  /**
   * Returns the index count plus the sum of (index - divisor). Example: {0, 1, 2} with divisor 1
   * gives 3 + (-1 + 0 + 1) = 3.
   */
  public static int computeSpan(short[] indices, int divisor)
    {
    int count = indices.length;
    int total = count;
    for (int i = 0; i < count; ++i)
      {
      total += indices[i] - divisor;
      }
    return total;
    }

  public static int stereoPassCount(int stereoType)
    {
    // Type 0 gives 1 pass, types 1 and 2 give 2, and type 3 or any unlisted type gives 3.
    switch (stereoType)
      {
      case 0 :
        return 1;
      case 1 :
      case 2 :
        return 2;
      case 3 :
      default :
        return 3;
      }
    }

  static
    {
    bufferPoolA = new ByteBufferPool(1 << 16);
    bufferPoolB = new ShortBufferPool(1 << 16);
    bufferPoolC = new IntBufferPool(1 << 16);
    defaultContext = MathUtil.getProvider();
    defaultCapacity = StereoUtil.defaultContext.getCapacity();
    quadIndexCount = BufferUtil.sizeOf(64, 2);
    quadIndices = new short[]{0, 1, 2, 2, 1, 3};
    lineLoopIndices = new short[]{0, 1, 3, 2, 0};
    }
  }
