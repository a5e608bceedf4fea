/*
 * Holds one draw call's state (material, shader, two transforms, a matrix array and two booleans),
 * which the constructor clears through reset.
 */
package app.render;

import app.geom.BaseTransform;
import app.geom.ScaleTransform;

public class DrawState
  {
  public TexturedShape material;
  public CachedStateNode shader;
  public BaseTransform transform;
  public ScaleTransform texture;
  public boolean dirty;
  public float[] matrix;
  public boolean enabled;

  public DrawState()
    {
    reset();
    }

  /**
   * Every field goes back to null or false, so a reused instance keeps nothing from its previous
   * draw.
   */
  public void reset()
    {
    this.material = null;
    this.shader = null;
    this.transform = null;
    this.texture = null;
    this.dirty = false;
    this.matrix = null;
    this.enabled = false;
    }
  }
