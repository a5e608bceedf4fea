/*
 * Fills interleaved vertex data for textured quads in the inherited vertices array. emitCorners
 * writes corner positions and advances dataLength, while emitQuad writes the matching texture
 * coordinates and advances initialCount. emitSegment calls both so each quad's positions and UVs
 * stay in step. Type code 3 lays out six vertices per quad, and the other codes lay out four; type
 * code 4 also adds two joining vertices before each quad but the first, and lastX/lastY/lastZ
 * carry one quad's final corner into the next quad's joining pair.
 */
package app.render;

import gui.element.TextureData;
import gui.element.Texture;
import app.geometry.Rectangle;
import graphics.RectMath;
import app.vecmath.Vector3;

public class QuadBatch
  extends VertexBatch
{
  /**
   * Carries over the last corner and the texture scale on top of what the base copy takes.
   */
  public QuadBatch(QuadBatch other)
  {
    super(other);
    this.lastX = other.lastX;
    this.lastY = other.lastY;
    this.lastZ = other.lastZ;
    this.scaleX = other.scaleX;
    this.scaleY = other.scaleY;
  }
  
  public QuadBatch(RenderPipeline context, int vertexMode)
  {
    super(context, vertexMode);
  }
  
  /**
   * Writes a U,V pair into the first two floats of each vertex slot from initialCount on, using
   * origin (u0, v0) and size (u1, v1) times scaleX/scaleY; with scale 1/256, origin 64 and width
   * 32 give U from 0.25 to 0.375.
   */
  private void emitQuad(float u0, float v0, float u1, float v1, int rotation)
  {
    float sw = u0 * this.scaleX;
    float sh = v0 * this.scaleY;
    float du = u1 * this.scaleX + sw;
    float dh = v1 * this.scaleY + sh;
    int indexWrite = this.initialCount;
    // After two floats the index sits one past the slot start, so stride - 1 more reaches the same
    // place in the next vertex.
    int advance = this.stride - 2 + 1;
    float[] verts = this.vertices;
    // two joining vertices before every quad but the first
    if ((this.typeCode == 4) && (indexWrite > 0))
    {
      verts[(indexWrite++)] = 0.0F;
      verts[indexWrite] = 0.0F;
      indexWrite += advance;
      verts[(indexWrite++)] = 0.0F;
      verts[indexWrite] = 0.0F;
      indexWrite += advance;
    }
    int cursor;
    // Unrotated, the pairs run start/start, start-U/end-V, end-U/start-V, end/end, the corner
    // sequence emitCorners uses; code 3 repeats the third and second pairs to form the second
    // triangle.
    if (rotation == 0)
    {
      cursor = indexWrite;
      verts[(cursor++)] = sw;verts[cursor] = sh;cursor += advance;
      verts[(cursor++)] = sw;verts[cursor] = dh;cursor += advance;
      verts[(cursor++)] = du;verts[cursor] = sh;cursor += advance;
      if (this.typeCode == 3)
      {
        verts[(cursor++)] = du;verts[cursor] = sh;cursor += advance;
        verts[(cursor++)] = sw;verts[cursor] = dh;cursor += advance;
      }
      verts[(cursor++)] = du;verts[cursor] = dh;cursor += advance;
      this.initialCount = cursor;
    }
    else
    {
      cursor = indexWrite;
      // The faceOrder row for this rotation picks the slot of each corner, turning the texture
      // against the fixed corner positions.
      int[] vertexOrder = faceOrder[(rotation - 0)];
      int sx = vertexOrder[0] * this.stride + cursor;
      verts[sx] = sw;
      verts[(sx + 1)] = sh;
      sx = vertexOrder[1] * this.stride + cursor;
      verts[sx] = du;
      verts[(sx + 1)] = sh;
      sx = vertexOrder[2] * this.stride + cursor;
      verts[sx] = du;
      verts[(sx + 1)] = dh;
      sx = vertexOrder[3] * this.stride + cursor;
      verts[sx] = sw;
      verts[(sx + 1)] = dh;
      if (this.typeCode == 3)
      {
        // spread the four corners over the six vertices of two triangles
        int slot1 = cursor + this.stride;
        int slot2 = slot1 + this.stride;
        int slot3 = slot2 + this.stride;
        int slot4 = slot3 + this.stride;
        int slot5 = slot4 + this.stride;
        // Slot 3 goes to 5, 2 to 3 and 1 to 4, so a,b,c,d becomes a,b,c,c,b,d like the unrotated
        // layout; slot 3 is saved first because it is overwritten next.
        verts[slot5] = verts[slot3];
        verts[(slot5 + 1)] = verts[(slot3 + 1)];
        verts[slot3] = verts[slot2];
        verts[(slot3 + 1)] = verts[(slot2 + 1)];
        verts[slot4] = verts[slot1];
        verts[(slot4 + 1)] = verts[(slot1 + 1)];
        cursor += this.stride * 2;
      }
      // Code 3 already moved cursor 2 strides, so this ends six slots in; otherwise four.
      this.initialCount = (cursor + this.stride * 4);
    }
  }
  
  /**
   * Writes a rectangle centred at (cx, cy, cz) with half sizes scaleX along right and scaleY along
   * up; centre (10,10), right (1,0), up (0,1), scales 2 and 1 give corners (8,11), (8,9), (12,11),
   * (12,9), only x and y being used when positionSize is 2.
   */
  public void emitCorners(float cx, float cy, float cz, float scaleX, float scaleY, Vector3 right, Vector3 up)
  {
    float ex = right.x * scaleX;
    float ey = right.y * scaleX;
    float fx = up.x * scaleY;
    float fy = up.y * scaleY;
    float ux = fx - ex;
    float uy = fy - ey;
    float x1 = cx + ux;
    float y1 = cy + uy;
    float[] verts = this.vertices;
    int bufferIndex = this.dataLength;
    int posSize = this.positionSize;
    // After positionSize - 1 post-increments, this step reaches the next vertex.
    int stride = this.stride - this.positionSize + 1;
    if (posSize == 2)
    {
      if ((this.typeCode == 4) && (bufferIndex > 0))
      {
        // Repeats the previous quad's last corner and this quad's first corner.
        verts[(bufferIndex++)] = this.lastX;
        verts[bufferIndex] = this.lastY;
        bufferIndex += stride;
        verts[(bufferIndex++)] = x1;
        verts[bufferIndex] = y1;
        bufferIndex += stride;
      }
      verts[(bufferIndex++)] = x1;
      verts[bufferIndex] = y1;
      bufferIndex += stride;
      float vx = fx + ex;
      float vy = fy + ey;
      float x2 = verts[(bufferIndex++)] = cx - vx;
      float y2 = verts[bufferIndex] = cy - vy;
      bufferIndex += stride;
      float x3 = verts[(bufferIndex++)] = cx + vx;
      float y3 = verts[bufferIndex] = cy + vy;
      bufferIndex += stride;
      if (this.typeCode == 3)
      {
        verts[(bufferIndex++)] = x3;
        verts[bufferIndex] = y3;
        bufferIndex += stride;
        verts[(bufferIndex++)] = x2;
        verts[bufferIndex] = y2;
        bufferIndex += stride;
      }
      // Kept for the next call's joining pair; the 2D branch leaves lastZ unchanged.
      this.lastX = (verts[(bufferIndex++)] = cx - ux);
      this.lastY = (verts[bufferIndex] = cy - uy);
      bufferIndex += stride;
    }
    else
    {
      float ez = right.z * scaleX;
      float fz = up.z * scaleY;
      float uz = fz - ez;
      float z1 = cz + uz;
      if ((this.typeCode == 4) && (bufferIndex > 0))
      {
        verts[(bufferIndex++)] = this.lastX;
        verts[(bufferIndex++)] = this.lastY;
        verts[bufferIndex] = this.lastZ;
        bufferIndex += stride;
        verts[(bufferIndex++)] = x1;
        verts[(bufferIndex++)] = y1;
        verts[bufferIndex] = z1;
        bufferIndex += stride;
      }
      verts[(bufferIndex++)] = x1;
      verts[(bufferIndex++)] = y1;
      verts[bufferIndex] = z1;
      bufferIndex += stride;
      float vx = fx + ex;
      float vy = fy + ey;
      float vz = fz + ez;
      float x2 = verts[(bufferIndex++)] = cx - vx;
      float y2 = verts[(bufferIndex++)] = cy - vy;
      float z2 = verts[bufferIndex] = cz - vz;
      bufferIndex += stride;
      float x3 = verts[(bufferIndex++)] = cx + vx;
      float y3 = verts[(bufferIndex++)] = cy + vy;
      float z3 = verts[bufferIndex] = cz + vz;
      bufferIndex += stride;
      if (this.typeCode == 3)
      {
        verts[(bufferIndex++)] = x3;
        verts[(bufferIndex++)] = y3;
        verts[bufferIndex] = z3;
        bufferIndex += stride;
        verts[(bufferIndex++)] = x2;
        verts[(bufferIndex++)] = y2;
        verts[bufferIndex] = z2;
        bufferIndex += stride;
      }
      this.lastX = (verts[(bufferIndex++)] = cx - ux);
      this.lastY = (verts[(bufferIndex++)] = cy - uy);
      this.lastZ = (verts[bufferIndex] = cz - uz);
      bufferIndex += stride;
    }
    this.dataLength = bufferIndex;
  }
  
  /**
   * Maps the region's pixel box, scaled and with Y negated, into the right/up frame; region x 4, y
   * 2, width 8, height 6 at scale 0.5 gives left 2, right 6, bottom -4, top -1, so centre (4,
   * -2.5) and half sizes 2 and 1.5.
   */
  public void emitSegment(float cx, float cy, float cz, Vector3 right, Vector3 up, TextureData region, int textureIndex, int rotation, float scale)
  {
    float w = region.width;
    float h = region.height;
    float regionX = region.getX();
    float regionY = region.getY();
    float localLeft = regionX * scale;
    float localBottom = -(regionY + h) * scale;
    float localRight = (regionX + w) * scale;
    float top = -regionY * scale;
    float cx2 = (localLeft + localRight) / 2.0F;
    float cy2 = (localBottom + top) / 2.0F;
    float w2 = localRight - localLeft;
    float h2 = top - localBottom;
    if (rotation != 0)
    {
      // tempA and tempB are static scratch rectangles shared by every instance; the rotated box's
      // centre and size replace the unrotated ones.
      Rectangle bounds = tempA;
      bounds.minX = localLeft;
      bounds.minY = localBottom;
      bounds.maxX = localRight;
      bounds.maxY = top;
      RectMath.rotateRect(bounds, rotation, tempB);
      cx2 = (tempB.minX + tempB.maxX) / 2.0F;
      cy2 = (tempB.minY + tempB.maxY) / 2.0F;
      h2 = tempB.maxY - tempB.minY;
      w2 = tempB.maxX - tempB.minX;
      cy2 = -cy2;
    }
    float wx = cx + right.x * cx2 + up.x * cy2;
    float wy = cy + right.y * cx2 + up.y * cy2;
    float wz = cz + right.z * cx2 + up.z * cy2;
    emitCorners(wx, wy, wz, w2 / 2.0F, h2 / 2.0F, right, up);
    // The unscaled region size is passed because emitQuad applies scaleX/scaleY itself.
    emitQuad(region.getU(textureIndex), region.getV(textureIndex), w, h, rotation);
  }
  
  public boolean isSameBatch(QuadBatch other)
  {
    if (!super.isEquivalentTo(other)) {
      return false;
    }
    if (this.stride != other.stride) {
      return false;
    }
    return true;
  }
  
  @Override
  public Object copy()
  {
    return new QuadBatch(this);
  }
  
  /**
   * Mode 1 makes UVs relative to texture size, so U 64 on a 256-wide texture becomes 0.25.
   */
  public void configure(Texture surf, int mode)
  {
    attachTo(surf);
    if (mode == 1)
    {
      this.scaleX = (1.0F / surf.getWidth());
      this.scaleY = (1.0F / surf.getHeight());
    }
    else
    {
      this.scaleX = 1.0F;
      this.scaleY = 1.0F;
    }
  }
  
  /**
   * Rewrites UVs from baseCount, emitting the same region handle times.
   */
  public void emitRepeated(float startU, float startV, float w, float h, int rotation)
  {
    this.initialCount = this.baseCount;
    int n = this.handle;
    int i = 0;
    while (i < n)
    {
      emitQuad(startU, startV, w, h, rotation);i++;
    }
    this.flags |= 0x200;
  }
  
  @Override
  public boolean isEquivalentTo(ElementBase other)
  {
    if ((other instanceof QuadBatch)) {
      return isSameBatch((QuadBatch)other);
    }
    return false;
  }
  
  private float lastX;
  private float lastY;
  private float lastZ;
  /**
   * Multiply every texture coordinate; 1 until configure picks mode 1.
   */
  private float scaleX = 1.0F;
  private float scaleY = 1.0F;
  private static final Rectangle tempA = new Rectangle();
  private static final Rectangle tempB = new Rectangle();

  /**
   * Writes the UVs of the next quad: a region at (u, v) of size w x h, turned by rotation.
   */
  public final void setTextureRect(float u, float v, float w, float h, int rotation)
  {
    emitQuad(u, v, w, h, rotation);
  }
}
