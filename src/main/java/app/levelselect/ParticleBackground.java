/*
 * Draws a backdrop of up to two drifting, spinning, growing sprite particles and, when a cloud
 * mesh is given, a cloud layer drawn through its own perspective camera. onStatusChanged advances
 * the particles by elapsed time, creates the second particle once a 2000-unit delay has run out,
 * and cycles the cloud's start time over 12000 units. renderTo first writes the projection depth
 * and scale into the shared static fields, which Particle.render then reads. In compact mode
 * particles neither move nor spin, but they still grow and fade.
 */
package app.levelselect;

import app.game.combat.MathUtil;
import app.geom.Transform;
import app.graphics.DrawContext;
import app.graphics.NodeRenderer;
import app.graphics.Pixels;
import render.SpriteMesh;
import app.scene3.SceneNode;
import app.render.Camera;
import app.render.MorphMesh;
import app.render.ProjectionModel;
import app.render.RenderElement;
import app.render.Renderer3D;
import ui.scene.SceneController;
import app.util.DestroyUtil;
import java.util.Random;

public class ParticleBackground extends SceneNode implements NodeRenderer {
   /**
    * Shared by every instance; each reset draws from it.
    */
   private static Random particleRandom = MathUtil.newRandom();
   /**
    * Written on each renderTo and read by Particle.render; being static, these values are shared
    * across instances.
    */
   public static float particleDepth = 0.0F;
   public static float particleScale = 0.0F;
   /**
    * Cloud animation time, wrapped back to 0 at 12000.
    */
   private int scrollTick;
   /**
    * Countdown before the second particle appears; 0 marks that it exists, which renderTo checks.
    */
   private int spawnDelay = 2000;
   private ParticleBackground.Particle[] particles = new ParticleBackground.Particle[2];
   private final boolean animated;
   /**
    * frameIndex is drawn from 0 to 4, so this array needs at least five meshes; onDestroy destroys
    * them with the node.
    */
   private SpriteMesh[] meshes;
   private MorphMesh cloudNode;
   private Camera cameraNode;

   public ParticleBackground(HudScene capabilities, int id, int flags, SpriteMesh[] meshes, MorphMesh cloud) {
      super(capabilities, id, flags);
      this.setFlags(2, 16);
      this.animated = !capabilities.getContext().getApp().isCompactMode();
      this.meshes = meshes;
      this.particles[0] = new ParticleBackground.Particle();
      this.particles[0].reset();
      if(cloud != null) {
         this.cloudNode = cloud;
         // The cloud is laid flat by a -π/2 turn about x, and its camera gets a 90° field of view
         // and sits 40 units out along z.
         cloud.prepareMatrix().setRotation(0, -1.5707964F, 1.0F, 0.0F, 0.0F);
         this.cameraNode = capabilities.getContext().getRenderer().getPipeline().createColorTarget();
         this.cameraNode.setPerspective(1.5707964F, 1.6666666F, 1.0F, 1000.0F);
         this.cameraNode.getMatrix().translate(1, 0.0F, 0.0F, 40.0F);
      }

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      DestroyUtil.destroyAll(this.meshes, true);
   }

   @Override
   protected void onStatusChanged(int elapsed) {
      super.onStatusChanged(elapsed);
      this.particles[0].update(elapsed);
      int delay = this.spawnDelay;
      if(delay > 0) {
         // the second particle only starts once the delay has run out
         if((this.spawnDelay = delay - elapsed) <= 0) {
            this.spawnDelay = 0;
            this.particles[1] = new ParticleBackground.Particle();
            this.particles[1].reset();
         }
      } else {
         // particles[1] exists here, because spawnDelay reaches 0 only in the same step that
         // creates it.
         this.particles[1].update(elapsed);
      }

      SceneNode cloud = this.cloudNode;
      if(cloud != null) {
         // The start time is set before the tick advances, so the cloud sees values from 0 to just
         // under 12000.
         cloud.setStartTime(this.scrollTick);
         if((this.scrollTick += elapsed) >= 12000) {
            this.scrollTick = 0;
         }
      }

   }

   @Override
   public void renderTo(DrawContext context, Transform transform, int flags) {
      Renderer3D renderer = (Renderer3D)context;
      RenderElement element = (RenderElement)((SceneController)this.getScene()).getRenderSource();
      ProjectionModel projection = element.getProjection();
      particleDepth = ProjectionUtil.getMaxScroll(projection);
      particleScale = ProjectionUtil.projectedRatio(projection, element.getTarget(), particleDepth);
      this.particles[0].render(renderer, transform, flags);
      if(this.spawnDelay == 0) {
         this.particles[1].render(renderer, transform, flags);
      }

      if(this.cloudNode != null) {
         context.setColorFlags(-16777216, 2);
         renderer.setCamera(this.cameraNode);
         this.cloudNode.renderTo(renderer, transform, flags);
      }

   }

   private class Particle {
      public float x;
      public float y;
      public float velocityX;
      public float velocityY;
      public float angle;
      public float scale;
      public float angularVelocity;
      public float scaleVelocity;
      public int ticksLeft;
      public int totalTicks;
      public int frameIndex;

      public void reset() {
         // Life lasts 240 to 570 steps of 33 units, in multiples of 30 steps. For example, a draw
         // of 0 gives 7920 units and a draw of 11 gives 18810.
         this.ticksLeft = this.totalTicks = (particleRandom.nextInt(12) * 30 + 240) * 33;
         // Start positions are x 100 to 699 and y 60 to 419 in unscaled units; render multiplies
         // them by the controller's per-axis scale.
         this.x = (float)particleRandom.nextInt((int)600.0F) + 100.0F;
         this.y = (float)particleRandom.nextInt((int)360.0F) + 60.0F;
         float spin;
         if(ParticleBackground.this.animated) {
            this.velocityX = particleRandom.nextFloat() - 0.5F;
            this.velocityY = particleRandom.nextFloat() - 0.5F;
            // Spin per factor unit lies between -0.005 and 0.005.
            spin = particleRandom.nextFloat() / 100.0F - 0.005F;
         } else {
            spin = 0.0F;
            this.velocityX = 0.0F;
            this.velocityY = 0.0F;
         }

         this.angularVelocity = spin;
         this.frameIndex = particleRandom.nextInt(5);
         this.angle = particleRandom.nextFloat() * 6.2831855F;
         // Scale starts between 0.2 and 2.2 and only grows, by 0.002 to 0.007 per factor unit.
         this.scale = particleRandom.nextFloat() * 2.0F + 0.2F;
         this.scaleVelocity = particleRandom.nextFloat() / 200.0F + 0.002F;
      }

      // fades in during the first 60 steps of life and out during the last 60
      public int currentColor() {
         // Ticks are counted in 33-unit steps. Example: 10 steps in gives brightness 10 and alpha
         // 55. Between the fades the color is a constant 60, 60, 60, 255. With 20 steps left it
         // gives brightness 20 and alpha 95.
         int total = this.totalTicks / 33;
         int left = this.ticksLeft / 33;
         int elapsed = total - left;
         int fadeIn = 60 - elapsed;
         int fadeOut = 60 - left;
         int brightness;
         int alpha;
         if(elapsed < 60) {
            brightness = 60 - fadeIn;
            alpha = 255 - fadeIn * 4;
         } else {
            if(left > 60) {
               return Pixels.argb(60, 60, 60, 255);
            }

            brightness = 60 - fadeOut;
            alpha = 255 - fadeOut * 4;
         }

         return Pixels.argb(brightness, brightness, brightness, alpha);
      }

      public void update(int elapsed) {
         // When its life runs out the particle is re-randomised instead of moving, so it reappears
         // elsewhere at once.
         if((this.ticksLeft -= elapsed) <= 0) {
            this.reset();
         } else {
            float factor = MathUtil.indexToFactor(elapsed);
            this.x += this.velocityX * factor;
            this.y += this.velocityY * factor;
            this.angle += this.angularVelocity * factor;
            this.scale += this.scaleVelocity * factor;
         }
      }

      public void render(Renderer3D renderer, Transform transform, int flags) {
         SceneController controller = (SceneController)ParticleBackground.this.getScene();
         float scaleX = controller.getScaleFor(0);
         float scaleY = controller.getScaleFor(1);
         float averageScale = controller.getAverageScale();
         // Size combines the particle's own scale, the average scale and the static particleScale
         // set in renderTo.
         float size = this.scale * averageScale * ParticleBackground.particleScale;
         Transform local = transform.getChild(1);
         renderer.setColor(this.currentColor(), flags);
         local.applyTransform(transform);
         local.translate(0, this.x * scaleX, this.y * scaleY, ParticleBackground.particleDepth);
         local.setRotation(0, this.angle, 0.0F, 0.0F, 1.0F);
         local.scaleBy(0, size, size, 1.0F);
         ParticleBackground.this.meshes[this.frameIndex].draw(renderer, local, flags);
         transform.setFlag(1);
      }
   }
}
