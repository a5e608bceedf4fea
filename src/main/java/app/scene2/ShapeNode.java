/*
 * A two-colour scene node that draws through a Renderer3D, optionally with a clipped sprite made
 * from its texture. setMaterial keeps the texture through RefUtil and builds the sprite from a
 * render buffer format that all ShapeNodes share; a null texture removes the sprite. The clip
 * rectangle is set through applyBounds, directly or via applyValue command 20. renderTo passes the
 * colour and flags to the renderer, then sizes and draws the sprite. lockCount follows the retain
 * and release callbacks.
 */
package app.scene2;

import app.geom.Transform;
import app.graphics.DrawContext;
import app.graphics.NodeRenderer;
import app.graphics.TwoColorNode;
import app.loader.AbstractBinaryLoader;
import app.math.MathUtil;
import app.render.ClippedSprite;
import app.render.RenderPipeline;
import app.render.Renderer3D;
import app.util.CopyUtil;

import gui.element.Texture;

import app.buffer.RenderBuffer;

import app.action.BitFlags;

import java.io.DataInput;
import java.io.IOException;

import ui.ref.RefListener;
import ui.ref.RefUtil;

public class ShapeNode extends TwoColorNode implements NodeRenderer, RefListener {
   private static RenderBuffer cachedFormat;
   private int offsetX = 0;
   private int offsetY = 0;
   private byte lockCount;
   /**
    * Holds the selection and hover state, set through BitFlags with arguments 1 and 2; renderTo
    * passes the whole field to the renderer.
    */
   private int flags;
   private Texture material;
   private ClippedSprite child;

   public ShapeNode(RenderPipeline pipeline) {
      super(pipeline, 413, 0, 0);
   }

   protected ShapeNode(ShapeNode other) {
      super(other);
      this.lockCount = other.lockCount;
      this.flags = other.flags;
      // The copy refers to the same texture without going through RefUtil, while the sprite goes
      // through CopyUtil.copyOrNull rather than being shared.
      this.material = other.material;
      this.offsetX = other.offsetX;
      this.offsetY = other.offsetY;
      this.child = (ClippedSprite)CopyUtil.copyOrNull(other.child);
   }

   public final boolean isSelected() {
      return BitFlags.isSet(this.flags, 1);
   }

   public void setSelected(boolean selected) {
      this.flags = BitFlags.withBit(this.flags, 1, selected);
   }

   public void applyBounds(int x, int y, int width, int height) {
      ClippedSprite sprite = this.child;
      // With no sprite, as after a null texture, the bounds are dropped.
      if (sprite != null) {
         sprite.clipTo(x, y, width, height);
      }
   }

   public void setHovered(boolean hovered) {
      this.flags = BitFlags.withBit(this.flags, 2, hovered);
   }

   public void setMaterial(Texture texture) {
      this.material = (Texture)RefUtil.replaceItem(this, texture, this.material);
      ClippedSprite sprite;
      if (texture == null) {
         sprite = null;
      } else {
         // The parent must be a RenderPipeline, or this cast throws.
         RenderPipeline pipeline = (RenderPipeline)this.getParent();
         // the clip format is shared by all instances and created on first use
         if (cachedFormat == null) {
            cachedFormat = (RenderBuffer)pipeline.createSimpleObject(412);
            cachedFormat.getDelegate().reset();
            pipeline.registerBuffer(cachedFormat);
         }

         sprite = pipeline.createEffect(false, texture, cachedFormat);
      }

      this.child = sprite;
   }

   public void setOffset(int x, int y) {
      this.offsetX = x;
      this.offsetY = y;
   }

   @Override
   public boolean applyValue(int command, float[] args) {
      boolean handled = super.applyValue(command, args);
      // command 20 sets the clip rectangle; an explicit size is clamped to the texture size
      if (!handled && command == 20) {
         int x = (int)args[0];
         int y = (int)args[1];
         // material must be set here. Two or three arguments keep the full texture size; only
         // exactly four give an explicit size. Example: a 64 by 32 texture with args {5, 6, 100,
         // -3} clips at (5, 6) with size 64 by 0.
         int width = this.material.getWidth();
         int height = this.material.getHeight();
         if (args.length == 4) {
            width = MathUtil.clampInt((int)args[2], 0, width);
            height = MathUtil.clampInt((int)args[3], 0, height);
         }

         this.applyBounds(x, y, width, height);
         handled = true;
      }

      return handled;
   }

   @Override
   public final void onRelease(Object source) {
      --this.lockCount;
   }

   @Override
   public Object copy() {
      return new ShapeNode(this);
   }

   @Override
   public final void onRetain(Object source) {
      ++this.lockCount;
   }

   @Override
   public void renderTo(DrawContext context, Transform transform, int pass) {
      Renderer3D renderer = (Renderer3D)context;
      ClippedSprite sprite = this.child;
      int colorFlags = this.flags;
      // Without a sprite, a selected node also adds 1 to the flags it passes; with a sprite the
      // field goes through unchanged.
      if (sprite == null && this.isSelected()) {
         colorFlags |= 1;
      }

      renderer.setColorFlags(this.getCombinedColor(), colorFlags);
      if (sprite != null) {
         // The sprite is resized to the renderer's clip size on every draw.
         sprite.setSize(renderer.getClipWidth(), renderer.getClipHeight());
         sprite.renderTo(renderer, transform, pass);
      }

   }

   @Override
   public void readFrom(DataInput input, AbstractBinaryLoader loader) throws IOException {
      // The superclass reads first, then the loader converts this node under id 413, the id the
      // constructor passes.
      super.readFrom(input, loader);
      loader.convertItem(413, this, input);
   }
}
