/*
 * Builds a jittered ribbon into vertex buffers: fillBuffers hands the stored points, width, radius
 * and texture region to buildRibbon, which splits the start-to-mid line into segments. Each
 * segment is a tapered start cap, a middle piece and a tip, each drawn twice on two crossed
 * planes. That gives 24 vertices, 72 position floats, 48 texture floats and 36 indices per
 * segment. The emit helpers write one quad's share at a time and return the next write offset.
 * applyFilter ignores the current box and rebuilds the bounds from the same three points and
 * radius.
 */
package app.scene2;

import app.geometry.BoundingBox;
import app.math.MathUtil;
import app.render.BufferedMesh;
import app.scene3.Stage;
import app.vecmath.Vector3;

import gui.element.TextureRegion;
import gui.element.UvCoords;

public class RibbonMesh extends BufferedMesh {
   /**
    * These scratch vectors are static, so every RibbonMesh shares them and each buildRibbon call
    * overwrites them.
    */
   private static final Vector3 tangentTmp = new Vector3();
   private static final Vector3 leftTmp = new Vector3();
   private static final Vector3 rightTmp = new Vector3();
   private static final Vector3 segmentTmp = new Vector3();
   private static final Vector3 normalTmp = new Vector3();
   private static final Vector3 normalTmpAlt = new Vector3();
   private static final Vector3 bevelLeftTmp = new Vector3();
   private static final Vector3 bevelRightTmp = new Vector3();
   /**
    * Passed to buildRibbon as the segment length: the vertical span is cut into ceil(span / width)
    * segments.
    */
   private float width;
   private float radius;
   private TextureRegion path;
   private final Vector3 startPoint = new Vector3();
   private final Vector3 midPoint = new Vector3();
   private final Vector3 endPoint = new Vector3();

   public RibbonMesh(Stage stage, int vertexCapacity, int indexCapacity) {
      super(stage, vertexCapacity, indexCapacity);
   }

   @Override
   protected BoundingBox applyFilter(BoundingBox current, BoundingBox result) {
      result.setEmpty();
      result.bezierPatch(this.startPoint, this.midPoint, this.endPoint, this.radius);
      return result;
   }

   @Override
   protected void fillBuffers(float[] positions, float[] uvs, short[] indices) {
      this.buildRibbon(this.startPoint, this.midPoint, this.endPoint, this.width, this.radius, this.path, positions, uvs, indices);
   }

   // writes the two triangles of one quad
   protected int emitIndices(short[] indices, int offset, int baseVertex) {
      // Vertices are taken in emitPositions order (0 from-side, 1 from+side, 2 to-side, 3
      // to+side), giving triangles (2,0,1) and (2,1,3) relative to baseVertex; the returned offset
      // is six past the start.
      int p1 = offset + 1;
      int apex = baseVertex + 2;
      short first = indices[offset] = (short)apex;
      int p2 = p1 + 1;
      indices[p1] = (short)baseVertex;
      int p3 = p2 + 1;
      short second = indices[p2] = (short)(baseVertex + 1);
      int p4 = p3 + 1;
      indices[p3] = first;
      int p5 = p4 + 1;
      indices[p4] = second;
      int p6 = p5 + 1;
      indices[p5] = (short)(apex + 1);
      return p6;
   }

   /**
    * Writes one quad as four xyz vertices, from minus side, from plus side, to minus side, to plus
    * side, so side is half the quad's width; returns offset + 12.
    */
   protected int emitPositions(float[] out, int offset, Vector3 from, Vector3 to, Vector3 side) {
      int p1 = offset + 1;
      float x = from.x;
      float dx = side.x;
      out[offset] = x - dx;
      int p2 = p1 + 1;
      float y = from.y;
      float dy = side.y;
      out[p1] = y - dy;
      int p3 = p2 + 1;
      float z = from.z;
      float dz = side.z;
      out[p2] = z - dz;
      int p4 = p3 + 1;
      out[p3] = x + dx;
      int p5 = p4 + 1;
      out[p4] = y + dy;
      int p6 = p5 + 1;
      out[p5] = z + dz;
      int p7 = p6 + 1;
      x = to.x;
      out[p6] = x - dx;
      int p8 = p7 + 1;
      y = to.y;
      out[p7] = y - dy;
      int p9 = p8 + 1;
      z = to.z;
      out[p8] = z - dz;
      int p10 = p9 + 1;
      out[p9] = x + dx;
      int p11 = p10 + 1;
      out[p10] = y + dy;
      out[p11] = z + dz;
      return p11 + 1;
   }

   /**
    * Writes one quad's texture coordinates as u,v pairs in emitPositions vertex order:
    * (uStart,vStart), (uStart,vEnd), (uEnd,vStart), (uEnd,vEnd), so u runs along the segment and v
    * across it; returns offset + 8.
    */
   protected int emitNormals(float[] out, int offset, float uStart, float uEnd, float vStart, float vEnd) {
      int p1 = offset + 1;
      out[offset] = uStart;
      int p2 = p1 + 1;
      out[p1] = vStart;
      int p3 = p2 + 1;
      out[p2] = uStart;
      int p4 = p3 + 1;
      out[p3] = vEnd;
      int p5 = p4 + 1;
      out[p4] = uEnd;
      int p6 = p5 + 1;
      out[p5] = vStart;
      int p7 = p6 + 1;
      out[p6] = uEnd;
      out[p7] = vEnd;
      return p7 + 1;
   }

   protected void buildRibbon(Vector3 start, Vector3 mid, Vector3 end, float segmentLength, float radius, TextureRegion region, float[] positions, float[] uvs, short[] indices) {
      UvCoords coords = region.getUvs();
      float left = coords.getLeft(0);
      float right = coords.getRight(0);
      float center = (left + right) / 2.0F;
      float top = coords.getTop(0);
      float bottom = coords.getBottom(0);
      Vector3 direction = tangentTmp;
      Vector3 segStart = leftTmp;
      Vector3 segEnd = rightTmp;
      Vector3 segment = segmentTmp;
      Vector3 normal = normalTmp;
      Vector3 normalAlt = normalTmpAlt;
      Vector3 bevelStart = bevelLeftTmp;
      Vector3 bevelEnd = bevelRightTmp;
      direction.setDifference(mid, start);
      float distance = Math.abs(direction.y);
      // Number of 24-vertex segments the position buffer can hold, at three floats per vertex.
      int capacity = positions.length / 3 / 24;
      int segmentCount;
      // Only the vertical distance counts. Example: a span of 10 with a segment length of 3 gives
      // ceil(3.33) = 4 segments, cut to 2 if the buffer holds only 2; a flat span gives one
      // segment.
      if (distance == 0.0F) {
         segmentCount = 1;
      } else {
         segmentCount = Math.min((int)Math.ceil(distance / segmentLength), capacity);
      }

      int pointCount = segmentCount + 1;
      int posIndex = 0;
      int indexIndex = 0;
      int uvIndex = 0;
      float jitterX = 0.0F;
      float jitterZ = 0.0F;

      for(int i = 0; i < segmentCount; ++i) {
         segStart.copyFrom(start);
         segStart.addScaled(direction, i / (float)(pointCount - 1));
         segEnd.copyFrom(start);
         segEnd.addScaled(direction, (i + 1) / (float)(pointCount - 1));
         // segStart takes the jitter chosen for the previous segment's end, so neighbouring
         // segments meet at the same shifted point; the first start and the last end stay on the
         // straight line.
         segStart.x += jitterX;
         segStart.z += jitterZ;
         // inner joints get a random sideways offset
         if (i < segmentCount - 1) {
            jitterX = MathUtil.nextSignedFloat() * radius;
            jitterZ = MathUtil.nextSignedFloat() * radius;
            segEnd.x += jitterX;
            segEnd.z += jitterZ;
         }

         segment.setDifference(segEnd, segStart);
         float halfRadius = radius / 2.0F;
         // Both normals are scaled to half the radius, so each crossed quad is radius wide; normal
         // is perpendicular to the segment and to end, and normalAlt to the segment and normal.
         normal.setCross(segment, end);
         normal.normalize();
         normal.scale(halfRadius);
         // Each cap extends bevel/2 of the segment; the 0.5 limit keeps a cap to at most a quarter
         // of it. Example: radius 1 and segment length 4 give bevel 0.25, so each cap reaches 0.5
         // units past its end and tipScale is 1.125.
         float bevel = Math.min(radius / segment.length(), 0.5F);
         // Start cap: from bevel/2 before segStart up to segStart, textured from the left edge to
         // the centre.
         bevelStart.copyFrom(segStart);
         bevelStart.addScaled(segment, -bevel / 2.0F);
         bevelEnd.copyFrom(segStart);
         bevelEnd.addScaled(segment, 0.0F);
         int baseVertex = i * 24;
         float tipScale = 1.0F + bevel / 2.0F;
         posIndex = this.emitPositions(positions, posIndex, bevelStart, bevelEnd, normal);
         uvIndex = this.emitNormals(uvs, uvIndex, left, center, top, bottom);
         indexIndex = this.emitIndices(indices, indexIndex, baseVertex);
         normalAlt.setCross(segment, normal);
         normalAlt.normalize();
         normalAlt.scale(halfRadius);
         posIndex = this.emitPositions(positions, posIndex, bevelStart, bevelEnd, normalAlt);
         uvIndex = this.emitNormals(uvs, uvIndex, left, center, top, bottom);
         indexIndex = this.emitIndices(indices, indexIndex, baseVertex + 4);
         // Middle piece: segStart to segEnd, with every vertex sampling the centre column, so that
         // column is stretched along it.
         bevelStart.copyFrom(segStart);
         bevelStart.addScaled(segment, 0.0F);
         bevelEnd.copyFrom(segStart);
         bevelEnd.addScaled(segment, 1.0F);
         posIndex = this.emitPositions(positions, posIndex, bevelStart, bevelEnd, normal);
         uvIndex = this.emitNormals(uvs, uvIndex, center, center, top, bottom);
         indexIndex = this.emitIndices(indices, indexIndex, baseVertex + 8);
         posIndex = this.emitPositions(positions, posIndex, bevelStart, bevelEnd, normalAlt);
         uvIndex = this.emitNormals(uvs, uvIndex, center, center, top, bottom);
         indexIndex = this.emitIndices(indices, indexIndex, baseVertex + 12);
         // Tip: segEnd to bevel/2 past it, textured from centre to right edge; the last tip's
         // points and normals are reused by the padding loop below.
         bevelStart.copyFrom(segStart);
         bevelStart.addScaled(segment, 1.0F);
         bevelEnd.copyFrom(segStart);
         bevelEnd.addScaled(segment, tipScale);
         posIndex = this.emitPositions(positions, posIndex, bevelStart, bevelEnd, normal);
         uvIndex = this.emitNormals(uvs, uvIndex, center, right, top, bottom);
         indexIndex = this.emitIndices(indices, indexIndex, baseVertex + 16);
         posIndex = this.emitPositions(positions, posIndex, bevelStart, bevelEnd, normalAlt);
         uvIndex = this.emitNormals(uvs, uvIndex, center, right, top, bottom);
         indexIndex = this.emitIndices(indices, indexIndex, baseVertex + 20);
      }

      // fill the rest of the buffer capacity by repeating the last geometry
      for(int seg = segmentCount; seg < capacity; ++seg) {
         int baseVertex = seg * 24;

         // Each unused slot up to capacity gets quads copied from the last tip with left-to-centre
         // texture coordinates, so the whole buffer is written on every build.
         for(int k = 0; k < 3; ++k) {
            posIndex = this.emitPositions(positions, posIndex, bevelStart, bevelEnd, normal);
            uvIndex = this.emitNormals(uvs, uvIndex, left, center, top, bottom);
            indexIndex = this.emitIndices(indices, indexIndex, baseVertex);
            posIndex = this.emitPositions(positions, posIndex, bevelStart, bevelEnd, normalAlt);
            uvIndex = this.emitNormals(uvs, uvIndex, left, center, top, bottom);
            baseVertex += 4;
            indexIndex = this.emitIndices(indices, indexIndex, baseVertex);
         }
      }

   }
}
