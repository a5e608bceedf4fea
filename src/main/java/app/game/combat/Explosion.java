/*
 * A pooled, short-lived burst effect. initBurst places it and picks one of three shared morph
 * meshes by kind, onStatusChanged grows, shrinks, lifts, tints and fades its copies on each update
 * while counting life down, and renderTo draws every copy with the shared mesh. When life runs
 * out, setActive(false) hands the object back to the enclosing LevelScene through addBullet so it
 * can be reused. setSharedModels must run before any burst starts, and kind must be 0, 1 or 2
 * because it indexes both sharedModels and the three-entry scales table.
 */
package app.game.combat;
import app.scene3.DirtyFlags;

import app.geometry.BoundingBox;
import app.geom.Matrix4;
import app.geom.Transform;
import app.graphics.DrawContext;
import app.graphics.NodeRenderer;
import app.render.DrawPrimitiveNode;
import app.render.MorphMesh;
import app.render.ParentElement;
import app.render.Renderer3D;
import app.render.VertexBuffer;
import app.vecmath.Vector3;

import java.util.Random;

public class Explosion extends UnitBase implements NodeRenderer {
   private static Random rng;
   /**
    * Number of mesh copies drawn: 3 for kind 0 and 1 otherwise, so it never exceeds the length of
    * sizes and points.
    */
   protected int count;
   /**
    * Remaining time in elapsed units; the phase thresholds in onStatusChanged compare against it.
    */
   protected int life;
   protected int tickCount;
   protected float[] sizes;
   protected float spin;
   /**
    * Fade multiplier applied to the caller's alpha in renderTo; it is lowered on each update and
    * clamped at 0.
    */
   protected float alpha2;
   protected int renderColor;
   private int kind;
   private static MorphMesh[] sharedModels;
   protected float scaleBase;
   private Vector3[] points;
   /**
    * Per-kind multiplier applied to the shared model's bounds, indexed by kind.
    */
   private static float[] scales;
   /**
    * Scratch array reused as the rotation argument in renderTo and shared by every instance; only
    * element 0 is written.
    */
   private static float[] tmpColor;

   public Explosion(BattleLevel game) {
      super(game, 20005, 0);
      this.count = 3;
      this.life = 0;
      this.tickCount = 0;
      this.sizes = new float[3];
      this.spin = 0.0F;
      this.alpha2 = 1.0F;
      this.points = new Vector3[3];

      for(int index = 0; index < this.points.length; ++index) {
         this.points[index] = new Vector3();
      }

   }

   public static void setSharedModels(MorphMesh[] models) {
      sharedModels = models;
   }

   @Override
   public void setActive(boolean active) {
      super.setActive(active);
      if (!active) {
         // Going inactive returns this effect to the nearest LevelScene ancestor, so deactivation
         // requires one to exist.
         LevelScene scene = (LevelScene)app.scene3.DirtyFlags.findAncestor(this, 2001, -2);
         scene.addBullet(this);
      }

   }

   public void initBurst(Vector3 origin, int kind, float scale) {
      this.kind = kind;
      this.scaleBase = 1.0F;
      this.getMatrix().setTranslation(origin.x, origin.y, origin.z);
      if (kind == 0) {
         this.scaleBase = scale;
         this.count = 3;
      } else {
         this.count = 1;
      }

      // Kind 2 lives 198 units and the others 825; onStatusChanged's phase thresholds are tuned to
      // these starting values.
      this.life = kind == 2 ? 198 : 825;
      this.alpha2 = 1.0F;

      for(int index = 0; index < this.count; ++index) {
         if (kind == 0) {
            // nextInt(3) - 1.5 yields -1.5, -0.5 or 0.5 on each axis, so the three copies scatter
            // slightly off-centre around the origin.
            this.points[index].set(rng.nextInt(3) - 1.5F, rng.nextInt(3) - 1.5F, rng.nextInt(3) - 1.5F);
            this.sizes[index] = rng.nextFloat() / 2.0F * scale + 0.1F;
         } else if (kind == 1) {
            this.points[index].setZero();
            this.sizes[index] = rng.nextFloat() / 4.0F * scale + 0.1F;
         } else {
            this.points[index].setZero();
            this.sizes[index] = 1.0F;
         }
      }

      // The box is taken from a pool, scaled to the burst's drawn size and handed to setShape
      // before the pool is cleared.
      BoundingBox bounds = BoundingBox.obtain();
      float boundsScale = scales[kind];
      bounds.copyFrom(sharedModels[kind].getShape());
      bounds.reserveScale(boundsScale, boundsScale, boundsScale);
      this.setShape(bounds);
      BoundingBox.clearPool();
      this.setActive(true);
   }

   @Override
   public void renderTo(DrawContext context, Transform parentTransform, int alpha) {
      Renderer3D renderer = (Renderer3D)context;
      MorphMesh mesh = sharedModels[this.kind];
      VertexBuffer morphData = mesh.getMorphData();
      DrawPrimitiveNode primitive = mesh.getPrimitive(0);
      ParentElement attributes = mesh.getAttributeSet(0);
      Matrix4 buffer = sharedBuffer;
      // The fade scales the incoming alpha; for example, 255 with alpha2 0.5 becomes 127.
      alpha = (int)(alpha * this.alpha2);
      renderer.setColor(this.renderColor, alpha);
      attributes.render(renderer, alpha);
      renderer.applyState(morphData);

      for(int index = 0; index < this.count; ++index) {
         Vector3 point = this.points[index];
         float size = this.sizes[index];
         float[] rotation = tmpColor;
         rotation[0] = this.spin;
         // Each copy gets a uniform scale of its own size, the common spin angle, and its own
         // offset, and is then composed with the parent transform.
         buffer.setFull(size, size, size, rotation, 1, point.x, point.y, point.z, 7);
         buffer.applyAnimation(1, parentTransform);
         renderer.setTransform(buffer);
         primitive.drawTo(renderer);
      }

   }

   @Override
   protected void onStatusChanged(int elapsed) {
      super.onStatusChanged(elapsed);
      float factor = MathUtil.indexToFactor(elapsed);
      this.spin += 0.05F * factor;
      int index;
      if (this.kind == 2) {
         // Kind 2 starts at 198, so it grows for the first 66 units (198 down to 132) and then
         // shrinks, fading by 0.1 per factor the whole time.
         if (this.life > 132) {
            this.renderColor = -1;

            for(index = 0; index < this.count; ++index) {
               this.sizes[index] *= MathUtil.powerScale(1.5F, elapsed);
            }
         } else {
            this.renderColor = -5066062;

            for(index = 0; index < this.count; ++index) {
               this.sizes[index] *= MathUtil.powerScale(0.8F, elapsed);
            }
         }

         this.alpha2 = this.alpha2 - 0.1F * factor;
      } else if (this.life > 726) {
         this.renderColor = -1;

         for(index = 0; index < this.count; ++index) {
            this.sizes[index] *= MathUtil.powerScale(2.2F, elapsed);
            this.points[index].y += 0.1F * factor;
         }
      } else if (this.life > 396) {
         this.renderColor = -1;

         for(index = 0; index < this.count; ++index) {
            this.sizes[index] *= MathUtil.powerScale(1.02F, elapsed);
            this.points[index].y += 0.1F * factor;
         }

         this.alpha2 = this.alpha2 - 0.03F * factor;
      } else {
         this.renderColor = -7829368;

         for(index = 0; index < this.count; ++index) {
            this.sizes[index] *= MathUtil.powerScale(0.99F, elapsed);
            this.points[index].y += 0.1F * factor;
         }

         this.alpha2 = this.alpha2 - 0.06F * factor;
      }

      // Once life reaches zero, the object deactivates and goes back to the scene; alpha2 is only
      // clamped while the burst is still alive.
      if ((this.life -= elapsed) <= 0) {
         this.life = 0;
         this.setActive(false);
      } else if (this.alpha2 < 0.0F) {
         this.alpha2 = 0.0F;
      }

   }

   static {
      // The generator is shared by all explosions, and its seed is the current time truncated to
      // an int.
      rng = new Random((int)System.currentTimeMillis());
      scales = new float[]{13.0F, 5.0F, 2.0F};
      tmpColor = new float[3];
   }
}
