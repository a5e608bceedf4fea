/*
 * Holds the projection settings of a scene camera (field of view, width-to-height ratio, near
 * depth, far spread, slopes and a lens rectangle) and turns them into a projection matrix on
 * demand. The frustum setters store values, choose a mode and call markDirty(7), which sets bits
 * 1, 2 and 4 of flag word 7. getTransform, getInverseTransform and getCachedTransform each rebuild
 * their result only while their own bit is set, and then clear it. computePickRay chains these
 * calls to turn a screen point into a world ray, using static scratch arrays shared by every
 * camera.
 */
package app.render;

import java.io.DataInput;
import java.io.IOException;
import app.geom.BaseTransform;
import app.geom.Matrix4;
import app.geom.Transform;
import app.geom.TransformMatrix;
import app.geometry.FrustumShape;
import app.geometry.Ray3D;
import app.geometry.ShapeAspect;
import app.graphics.NdcUtil;
import app.loader.AbstractBinaryLoader;
import app.math.MathUtil;
import app.scene3.Stage;
import app.vecmath.Vector3;
import app.vecmath.Vector4Utils;

public class Camera extends Node3D implements ShapeAspect
{
   private static final BaseTransform tmpMatrix = new Matrix4();
   /**
    * Static scratch vectors shared by every Camera; computePickRay overwrites both on each call,
    * so their contents only hold within that call.
    */
   private static final float[] nearPoint = Vector4Utils.create();
   private static final float[] farPoint = Vector4Utils.create();
   private static final float[] tmpFloats = new float[32];
   /**
    * Width-to-height ratio; getHeightToWidth divides by it, and setProjection derives fovY from
    * it.
    */
   private float ratio;
   /**
    * Near distance from the frustum setters or id 108; computePickRay and projectX divide by it.
    */
   private float depth;
   /**
    * Far distance from the frustum setters or id 104.
    */
   private float spread;
   /**
    * Derived from fovX and ratio by MathUtil.stretchAngle in setProjection; only copyFrom sets it
    * otherwise.
    */
   private float fovY;
   private float fovX;
   /**
    * Read only when getTransform builds a mode 3 matrix.
    */
   private float slopeY;
   private float slopeX;
   /**
    * Null while caching is off; getCachedTransform refills it while bit 4 of word 7 is set.
    */
   private FrustumShape frustumCache;
   /**
    * Projection matrix that getTransform rewrites while bit 1 of word 7 is set; in mode 0 it keeps
    * whatever setTransform or copyFrom applied.
    */
   private Matrix4 transform = new Matrix4();
   /**
    * Copy of the projection matrix that getInverseTransform refreshes while bit 2 of word 7 is
    * set.
    */
   private Matrix4 combinedTransform = new Matrix4();
   /**
    * Selects the getTransform branch: 0 leaves the matrix alone, 1 comes from setFrustum, 2 from
    * setOffsetFrustum, setPerspective or setViewport, and 3 from setSlopedFrustum or setFromLens.
    */
   protected int mode = 0;
   /**
    * Read only in mode 3, where a nonzero right edge picks the lens-based matrix.
    */
   private final Rect2 lens = new Rect2();

   /**
    * Copies all projection state, then gives the copy its own cache exactly when the source had
    * one.
    */
   public Camera(Camera copy)
   {
      super(copy);
      this.copyFrom(copy);
      this.setCachingEnabled(copy.frustumCache != null);
   }

   protected Camera(Stage stage)
   {
      this(stage, 0);
   }

   protected Camera(Stage stage, int cameraId)
   {
      // 402 is also the item type that readFrom passes to the loader.
      super(stage, 402, cameraId);
      this.setDirty(2, 4);
      this.setDirty(7, 192);
      // With caching on from the start, frustumCache is non-null and bit 4 is set, so the first
      // getCachedTransform fills it.
      this.setCachingEnabled(true);
   }

   /**
    * Full extent of the view across a plane at the given depth: for depth 10 and angle pi/2,
    * 2*10*tan(pi/4) gives 20.
    */
   public static float extentAt(float depth, float angle)
   {
      return 2.0F * depth * (float)Math.tan(angle * 0.5F);
   }

   private void setLensState(Rect2 lens)
   {
      this.lens.copyFrom(lens);
   }

   /**
    * This is the only place fovY is derived, so every projection setter goes through it.
    */
   private void setProjection(float fovX, float aspectRatio)
   {
      this.fovX = fovX;
      this.ratio = aspectRatio;
      this.fovY = MathUtil.stretchAngle(fovX, aspectRatio);
   }

   /**
    * Rotates by pi about the x axis, then moves to the viewport centre at -depth; for x 0, y 0,
    * 800 by 600 and depth 300 the translation is (400, 300, -300).
    */
   private void applyViewTransform(float x, float y, float width, float height, float depth)
   {
      Transform tx = this.prepareMatrix();
      tx.reset();
      tx.setRotation(1, (float)Math.PI, 1.0F, 0.0F, 0.0F);
      tx.translate(1, x + width / 2.0F, y + height / 2.0F, -depth);
   }

   @Override
   public final float getWidthToHeight()
   {
      return this.ratio;
   }

   @Override
   public final float getHeightToWidth()
   {
      // A ratio of 1.25 gives 0.8; a ratio of 0 gives infinity under float division.
      return 1.0F / this.ratio;
   }

   @Override
   public boolean applyValue(int id, float[] data)
   {
      // The parent handles the id first, and only ids it rejects reach the camera's own cases.
      boolean success = super.applyValue(id, data);

      if (!success)
      {
         switch (id)
         {
            case 104:
               this.setSpread(data[0]);
               break;

            // A field-of-view value keeps the current ratio, so fovY is re-derived; 90 becomes
            // about 1.5707964 radians.
            case 105:
               // degrees to radians
               this.setProjection(data[0] * 0.017453292F, this.ratio);
               break;

            case 108:
               this.setDepth(data[0]);
               break;

            default:
               // Unknown ids return false without marking anything dirty.
               return success;
         }

         // Sets bits 1, 2 and 4 of word 7, so the matrix, its copy and the frustum cache are all
         // rebuilt on their next read.
         this.markDirty(7);
         this.propagateDirty(2);
         success = true;
      }

      return success;
   }

   /**
    * Builds the near and far points of the screen position in normalized device coordinates (z -1
    * and 1, w 1), maps both through getInverseTransform and spans the ray between them.
    */
   public void computePickRay(float screenX, float screenY, Transform rayTransform, Ray3D outputRay)
   {
      float[] nearPointArray = nearPoint;
      nearPointArray[0] = NdcUtil.toNdcX(screenX);
      nearPointArray[1] = NdcUtil.toNdcY(screenY);
      nearPointArray[2] = -1.0F;
      nearPointArray[3] = 1.0F;
      float[] farPointArray = farPoint;
      farPointArray[0] = NdcUtil.toNdcX(screenX);
      farPointArray[1] = NdcUtil.toNdcY(screenY);
      farPointArray[2] = 1.0F;
      farPointArray[3] = 1.0F;
      TransformMatrix projectionMatrix = this.getTransform();
      float depth = this.depth;
      // The far-to-near ratio, with zero near depth giving 0 rather than a division by zero.
      float spread = depth != 0.0F ? this.spread / depth : 0.0F;

      // With a very deep frustum, for example near 0.01 and far 10000 (ratio 1e6), component 11 of
      // the projection matrix is added to the far point's z.
      if (spread > 100000.0F)
      {
         float zComponent = projectionMatrix.getComponent(11);
         farPointArray[2] += zComponent;
      }

      Transform inverseMatrix = this.getInverseTransform();
      // Both points keep their w through the transform, and homogenize then divides by it.
      inverseMatrix.transformPointsWithW(nearPointArray, 0, 1, 4);
      inverseMatrix.transformPointsWithW(farPointArray, 0, 1, 4);
      Vector4Utils.homogenize(nearPointArray);
      Vector4Utils.homogenize(farPointArray);
      float nearX = nearPointArray[0];
      float nearY = nearPointArray[1];
      float nearZ = nearPointArray[2];
      float farX = farPointArray[0];
      float farY = farPointArray[1];
      float farZ = farPointArray[2];
      // The origin is the near point, and the direction is far minus near without normalizing, so
      // its length is the near-to-far distance.
      outputRay.setRay(nearX, nearY, nearZ, farX - nearX, farY - nearY, farZ - nearZ);

      // A null or identity rayTransform leaves the ray in the space it was built in.
      if (rayTransform != null && !rayTransform.isIdentity())
      {
         outputRay.transform(rayTransform);
      }
   }

   /**
    * Returns half the ratio while bit 8 of word 7 is set and the whole ratio otherwise; for a
    * ratio of 1.6 that is 0.8 or 1.6.
    */
   protected float getHalfExtent()
   {
      return this.isDirty(7, 8) ? this.ratio / 2.0F : this.ratio;
   }

   @Override
   public Object copy()
   {
      return new Camera(this);
   }

   public final float getFovX()
   {
      return this.fovX;
   }

   public final float getSpread()
   {
      return this.spread;
   }

   /**
    * Reads scale axis 0 of the projection matrix, which rebuilds it first if bit 1 is set.
    */
   public final float getBaseDepth()
   {
      return this.getTransform().getScaleAxis(0);
   }

   /**
    * Refills the cache from the current projection only while bit 4 is set, so repeated calls
    * return the same object without recomputing.
    */
   public FrustumShape getCachedTransform()
   {
      if (this.isDirty(7, 4))
      {
         this.writeCachedTransform(this.frustumCache);
         this.clearDirty(7, 4);
      }

      return this.frustumCache;
   }

   /**
    * Fills any caller-supplied shape from the base depth, height-to-width ratio, near depth and
    * far spread.
    */
   public void writeCachedTransform(FrustumShape buffer)
   {
      buffer.setPlanes(this.getBaseDepth(), this.getHeightToWidth(), this.depth, this.spread);
   }

   public final float getExtentY(float depth)
   {
      return extentAt(depth, this.fovY);
   }

   public final float getExtentX(float depth)
   {
      return extentAt(depth, this.fovX);
   }

   public final float getDepth2()
   {
      return this.depth;
   }

   /**
    * Scales x and y by w/z and stores w as the third value; x 2, y 4, z 8 and w 4 give (1, 2, 4).
    */
   public final void projectInto(float x, float y, float z, float w, Vector3 outPoint)
   {
      float projScale = w / z;
      x *= projScale;
      y *= projScale;
      outPoint.set(x, y, w);
   }

   public final float getScaledDepth(float scale)
   {
      Matrix4 frustumTransform = this.getTransform();
      return frustumTransform.getProjectedScaleX(scale);
   }

   /**
    * Rebuilds only while bit 1 of word 7 is set and clears it in every mode, so in mode 0 the
    * matrix from setTransform or copyFrom is never overwritten.
    */
   public final Matrix4 getTransform()
   {
      if (this.isDirty(7, 1))
      {
         switch (this.mode)
         {
            case 1:
               this.transform.setOrthographic(this.fovX, this.ratio, this.depth, this.spread);
               break;

            case 2:
               this.transform.setPerspective(this.fovX, this.ratio, this.depth, this.spread);
               break;

            case 3:
               // A lens with a nonzero right edge, as set by setFromLens, takes precedence over
               // the slope-only perspective.
               if (this.lens.getRight() != 0.0F)
               {
                  Matrix4 frustum = this.transform;
                  frustum.setFrustumAngles(this.lens.originX, this.lens.width, this.lens.originY,
                     this.lens.height, this.depth, this.spread, this.slopeX, this.slopeY);
               }
               else
               {
                  this.transform.setPerspectiveOffset(this.fovX, this.ratio, this.depth,
                     this.spread, this.slopeX, this.slopeY);
               }

            // The mode 3 branch continues into this empty case, which adds nothing.
            case 0:
         }

         this.clearDirty(7, 1);
      }

      return this.transform;
   }

   /**
    * Calls getTransform first so the copy is taken from an up-to-date projection.
    */
   public final BaseTransform getInverseTransform()
   {
      Matrix4 matrix = this.getTransform();

      if (this.isDirty(7, 2))
      {
         this.combinedTransform.copyFrom(matrix);
         this.combinedTransform.markDirty();
         this.clearDirty(7, 2);
      }

      return this.combinedTransform;
   }

   /**
    * The result grows linearly with the given depth relative to the near depth, and a zero near
    * depth makes it non-finite.
    */
   public final float projectX(float x, float depth)
   {
      return x * this.getExtentY(this.depth) * depth / this.depth;
   }

   public final float projectY(float y, float depth)
   {
      return y * this.getExtentX(this.depth) * depth / this.depth;
   }

   public void onChanged()
   {
   }

   /**
    * Enabling reuses any existing cache but always sets bit 4, so the next getCachedTransform
    * refills it.
    */
   public void setCachingEnabled(boolean enabled)
   {
      if (!enabled)
      {
         this.frustumCache = null;
      }
      else
      {
         if (this.frustumCache == null)
         {
            this.frustumCache = new FrustumShape();
         }

         this.setDirty(7, 4);
      }
   }

   protected void setSpread(float spread)
   {
      this.spread = spread;
   }

   /**
    * markDirty(6) sets bits 2 and 4 but not bit 1, and mode 0 makes getTransform leave the matrix
    * as applied here.
    */
   public void setTransform(BaseTransform baseTransform)
   {
      this.transform.applyTransform(baseTransform);
      this.mode = 0;
      this.markDirty(6);
   }

   protected void setDepth(float depth)
   {
      this.depth = depth;
   }

   /**
    * Mode 1 makes getTransform call setOrthographic with these values.
    */
   public void setFrustum(float fovX, float aspectRatio, float near, float far)
   {
      this.setProjection(fovX, aspectRatio);
      this.setDepth(near);
      this.setSpread(far);
      this.mode = 1;
      this.markDirty(7);
   }

   @Override
   protected int getMode()
   {
      // A fixed value that is separate from the mode field getTransform switches on.
      return 8;
   }

   public void setOffsetFrustum(float fovX, float aspectRatio, float near, float far)
   {
      this.setProjection(fovX, aspectRatio);
      this.setDepth(near);
      this.setSpread(far);
      this.mode = 2;
      this.markDirty(7);
   }

   /**
    * Derives the ratio from the viewport size, sets a mode 2 projection and positions the view
    * transform at the viewport centre, distance units back.
    */
   public void setViewport(float x, float y, float width, float height, float fovX, float distance,
      float near, float far)
   {
      // Float.MAX_VALUE derives the field of view from the viewing distance
      if (fovX == Float.MAX_VALUE)
      {
         // For a height of 600 and a distance of 300, atan2(300, 300) is pi/4, so the angle is
         // pi/2; it is then stored as fovX.
         float angle = 2.0F * (float)MathUtil.atan2(height / 2.0F, distance);
         this.setProjection(angle, width / height);
      }
      else
      {
         this.setProjection(fovX, width / height);
      }

      this.setDepth(near);
      this.setSpread(far);
      this.mode = 2;
      this.applyViewTransform(x, y, width, height, distance);
      this.markDirty(7);
   }

   public void setSlopedFrustum(float fovX, float aspectRatio, float near, float far,
      float slopeX, float slopeY)
   {
      this.setProjection(fovX, aspectRatio);
      this.setDepth(near);
      this.setSpread(far);
      this.slopeX = slopeX;
      this.slopeY = slopeY;
      this.mode = 3;
      this.markDirty(7);
   }

   /**
    * The field of view is taken from the lens rectangle's bottom edge, and the rectangle is copied
    * into the camera's own Rect2.
    */
   public void setFromLens(Rect2 lens, float aspectRatio, float near, float far,
      float slopeX, float slopeY)
   {
      this.setProjection(lens.getBottom(), aspectRatio);
      this.setLensState(lens);
      this.setDepth(near);
      this.setSpread(far);
      this.slopeX = slopeX;
      this.slopeY = slopeY;
      this.mode = 3;
      this.markDirty(7);
   }

   /**
    * The matrices are applied onto this camera's own instances, and markDirty(7) means modes 1 to
    * 3 rebuild from the copied values while mode 0 keeps the copied matrix.
    */
   public void copyFrom(Camera other)
   {
      this.mode = other.mode;
      this.ratio = other.ratio;
      this.depth = other.depth;
      this.spread = other.spread;
      this.fovY = other.fovY;
      this.fovX = other.fovX;
      this.slopeX = other.slopeX;
      this.slopeY = other.slopeY;
      this.lens.copyFrom(other.lens);
      Matrix4 target = this.transform;
      target.applyTransform(other.transform);
      target = this.combinedTransform;
      target.applyTransform(other.combinedTransform);
      this.markDirty(7);
   }

   /**
    * Every setter goes through here, so a change both invalidates this camera's caches and flags
    * word 2 further along.
    */
   protected void markDirty(int flags)
   {
      this.setDirty(7, flags);
      this.propagateDirty(2);
   }

   @Override
   public void readFrom(DataInput dataInput, AbstractBinaryLoader loader) throws IOException
   {
      // The parent reads its part of the stream first, then the loader converts the camera fields
      // as item type 402.
      super.readFrom(dataInput, loader);
      loader.convertItem(402, this, dataInput);
   }

   /**
    * Same as setOffsetFrustum.
    */
   public final void setPerspective(float fov, float aspectRatio, float near, float far)
   {
      this.setOffsetFrustum(fov, aspectRatio, near, far);
   }

   /**
    * Sets bits in flag word index, e.g. word 7 holds the layers this camera draws.
    */
   public final void setLayerMask(int index, int bits)
   {
      this.setFlags(index, bits);
   }

   /**
    * The transform from world space to this camera's space: the inverse of its world transform.
    */
   public final Transform getViewTransform()
   {
      // The same per-camera matrix is rewritten on each call, so a caller holding the result sees
      // it change on the next call.
      Matrix4 view = this.viewTransform;
      view.applyTransform(this.getWorldMatrix());
      view.markDirty();
      return view;
   }

   /**
    * The angle about the y axis of the direction the camera looks along (its -z axis), 0 when it
    * looks along -z and pi/2 when it looks along +x.
    */
   public final float getHeading()
   {
      // The per-camera scratch array is overwritten on each call.
      float[] dir = this.headingScratch;
      dir[0] = 0.0F;
      dir[1] = 0.0F;
      dir[2] = -1.0F;
      this.getWorldMatrix().transformPoints3D(dir, 0, 1, 0, 3);
      return (float) Math.atan2(dir[0], -dir[2]);
   }

   private final Matrix4 viewTransform = new Matrix4();
   private final float[] headingScratch = new float[3];

   /**
    * The transform standing in for this camera's own matrix (its world matrix, where that is not
    * the matrix itself), or null when there is none.
    */
   public final Transform getOverride()
   {
      // A reference comparison: it returns null when getWorldMatrix hands back the very same
      // object as getMatrix.
      Transform world = this.getWorldMatrix();
      return world != this.getMatrix() ? world : null;
   }

   /**
    * The transform standing in for this camera's own matrix; see getOverride.
    */
   public final Transform getOverrideMatrix()
   {
      // Unlike getOverride, this returns the world matrix even when it is the camera's own matrix.
      return this.getWorldMatrix();
   }
}
