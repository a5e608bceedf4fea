/*
 * Fills a morphable mesh with one of two shapes: a box made of quads from a fixed face order and
 * six texture rectangles, or a cylinder arc. Both builders create the Mesh from the environment,
 * then run applyMaterial and finally applyParameters on it.
 */
package app.scene2;

import app.geometry.BoundingBox;
import app.geometry.Rectangle;
import app.render.Mesh;
import app.render.MorphMesh;
import app.render.ParentElement;
import app.render.RenderPipeline;
import app.render.TexturedShape;

import gui.element.Texture;

public class BoxMesh extends MorphMesh {
   /**
    * Six entries, as faceSpecs holds six rectangles; createQuads receives the two arrays side by
    * side.
    */
   private static final int[] faceOrder = new int[]{0, 4, 1, 5, 3, 2};
   private static final Rectangle[] faceSpecs = new Rectangle[]{new Rectangle(0.25F, 1.0F, 0.0F, 0.501F), new Rectangle(0.5F, 1.0F, 0.25F, 0.501F), new Rectangle(0.75F, 1.0F, 0.5F, 0.501F), new Rectangle(1.0F, 1.0F, 0.75F, 0.501F), new Rectangle(0.251F, 0.0F, 0.499F, 0.5F), new Rectangle(0.751F, 0.0F, 1.0F, 0.5F)};

   public BoxMesh(RenderPipeline pipeline, int id, int flags) {
      super(pipeline, id, flags, 1, 0);
   }

   public BoxMesh(BoxMesh other) {
      super(other);
   }

   @Override
   public Object copy() {
      return new BoxMesh(this);
   }

   public void buildTexturedBox(BoundingBox bounds, Texture texture) {
      Mesh mesh = Mesh.createQuads(this.getEnvironment(), bounds, faceOrder, faceSpecs, 1, false, true);
      this.applyMaterial(mesh, texture);
      this.applyParameters(mesh);
   }

   public void buildRoundedBox(float radius, float height, Texture texture, float arc) {
      Mesh mesh = Mesh.createCylinderArc(this.getEnvironment(), radius, height, 16, 1, false, true, arc);
      this.applyMaterial(mesh, texture);
      this.applyParameters(mesh);
   }

   protected void applyMaterial(Mesh mesh, Texture texture) {
      // Only the first vertex array is used: its child 0 is replaced by a state set built from the
      // texture, which is then tinted with the default red.
      ParentElement element = mesh.vertexArrays[0];
      element.setChild(0, this.getEnvironment().createStateSet(texture));
      element.getChild(0).setColor(TexturedShape.getDefaultRed(), 2, 2);
   }
}
