/*
 * Builds a batch of textured quads. addQuad writes corner positions in one of three vertex
 * layouts, and writeQuad writes matching texture coordinates into the same vertices from a
 * separate cursor. apply turns a texture's pixel rectangle and a destination rectangle into one
 * such quad. When typeCode is 0x4 the layout is a strip with degenerate joins; otherwise each quad
 * has six vertices in an order set by flag bit 2. Positions advance through dataLength and texture
 * coordinates through initialCount. addRotatedQuad keeps the two in step by following each addQuad
 * with a writeQuad.
 */
package render;

import app.geometry.BoundingBox;
import app.geometry.Rectangle;
import app.geometry.ShapeTransforms;
import app.graphics.GraphicsUtil;
import app.geom.Transform;
import app.render.ElementBase;
import app.render.ParentElement;
import app.render.RenderPipeline;
import app.render.Renderer3D;
import app.render.VertexBatch;

import gui.element.PostEffect;
import gui.element.Texture;

public class SpriteMesh extends VertexBatch implements PostEffect {
    /**
     * Scratch rectangles shared by every instance and overwritten on each rotated quad.
     */
    private static final Rectangle tmpSource = new Rectangle();
    private static final Rectangle tmpTarget = new Rectangle();
    private static final BoundingBox tmpBounds = new BoundingBox();

    /**
     * These hold the y0, x1 and y1 of the last strip quad and decide whether the next quad
     * continues it. prevY0 holding Float.MAX_VALUE means no quad yet since the last reset.
     */
    private float prevY0;
    private float prevX1;
    private float prevY1;

    public SpriteMesh(RenderPipeline pipeline, int handle, int options) {
        super(pipeline, options);
        setHandle(handle);
    }

    public SpriteMesh(SpriteMesh other) {
        super(other);
        // Copying the join state lets a copy keep extending the same strip the way the original
        // would.
        prevY0 = other.prevY0;
        prevX1 = other.prevX1;
        prevY1 = other.prevY1;
    }

    public void resetBuffers() {
        super.resetBuffers();
        // The sentinel makes the first strip quad after a reset skip the degenerate join.
        prevY0 = Float.MAX_VALUE;
    }

    public final void addQuad(float x0, float y0, float x1, float y1) {
        float[] vertices = this.vertices;
        // Stride is the number of floats per vertex; only the first two of each vertex, x and y,
        // are written here.
        short vertexStride = this.stride;
        int nextIndex;

        if (this.typeCode == 0x4) {
            float prevY0 = this.prevY0;

            // join the previous quad of the strip with two degenerate vertices
            if (prevY0 != Float.MAX_VALUE) {
                // No join is needed when the quad continues the strip. After (0,0)-(10,10), a quad
                // (10,0)-(20,10) matches x1 10, y0 0 and y1 10 and adds only its own four
                // vertices.
                if (y0 != prevY0 || x0 != prevX1 || y1 != prevY1) {
                    nextIndex = this.dataLength;
                    // Repeating the previous last vertex and the new first vertex gives zero-area
                    // triangles that bridge the gap between quads.
                    vertices[nextIndex] = prevX1;
                    vertices[nextIndex + 1] = prevY1;
                    vertices[vertexStride + nextIndex] = x0;
                    vertices[vertexStride + nextIndex + 1] = y0;
                    this.dataLength += 2 * vertexStride;
                }
            }

            this.prevY0 = y0;
            this.prevX1 = x1;
            this.prevY1 = y1;
            nextIndex = this.dataLength;
            // Strip order is (x0,y0), (x0,y1), (x1,y0), (x1,y1): four vertices per quad.
            vertices[nextIndex] = x0;
            vertices[nextIndex + 1] = y0;
            vertices[vertexStride + nextIndex] = x0;
            vertices[vertexStride + nextIndex + 1] = y1;
            vertices[vertexStride * 2 + nextIndex] = x1;
            vertices[vertexStride * 2 + nextIndex + 1] = y0;
            vertices[vertexStride * 3 + nextIndex] = x1;
            vertices[vertexStride * 3 + nextIndex + 1] = y1;
            this.dataLength += 4 * vertexStride;
        } else if ((this.flags & 2) != 0) {
            // With flag bit 2 set, the quad is two triangles, (x0,y0),(x0,y1),(x1,y0) and
            // (x1,y0),(x0,y1),(x1,y1): six vertices.
            nextIndex = this.dataLength;
            vertices[nextIndex] = x0;
            vertices[nextIndex + 1] = y0;
            vertices[vertexStride + nextIndex] = x0;
            vertices[vertexStride + nextIndex + 1] = y1;
            vertices[vertexStride * 2 + nextIndex] = x1;
            vertices[vertexStride * 2 + nextIndex + 1] = y0;
            vertices[vertexStride * 3 + nextIndex] = x1;
            vertices[vertexStride * 3 + nextIndex + 1] = y0;
            vertices[vertexStride * 4 + nextIndex] = x0;
            vertices[vertexStride * 4 + nextIndex + 1] = y1;
            vertices[vertexStride * 5 + nextIndex] = x1;
            vertices[vertexStride * 5 + nextIndex + 1] = y1;
            this.dataLength = this.dataLength + 6 * vertexStride;
        } else {
            // With flag bit 2 clear, it is the same two triangles with y0 and y1 swapped, starting
            // from (x0,y1).
            nextIndex = this.dataLength;
            vertices[nextIndex] = x0;
            vertices[nextIndex + 1] = y1;
            vertices[vertexStride + nextIndex] = x0;
            vertices[vertexStride + nextIndex + 1] = y0;
            vertices[vertexStride * 2 + nextIndex] = x1;
            vertices[vertexStride * 2 + nextIndex + 1] = y1;
            vertices[vertexStride * 3 + nextIndex] = x1;
            vertices[vertexStride * 3 + nextIndex + 1] = y1;
            vertices[vertexStride * 4 + nextIndex] = x0;
            vertices[vertexStride * 4 + nextIndex + 1] = y0;
            vertices[vertexStride * 5 + nextIndex] = x1;
            vertices[vertexStride * 5 + nextIndex + 1] = y0;
            this.dataLength = this.dataLength + 6 * vertexStride;
        }
    }



    public final void writeQuad(int index, boolean advance, float x0, float y0, float x1, float y1, int colorIndex) {
        float[] vertices = this.vertices;
        short vertexStride = this.stride;
        // Texture coordinates start at the cursor initialCount plus two floats per index, inside
        // the vertices addQuad filled.
        int writePos = this.initialCount + index * 2;
        int stride = vertexStride;

        if (this.typeCode == 0x4) {
            // In strip mode a nonzero position is moved on by two vertices, the room taken by a
            // degenerate join.
            if (this.typeCode == 0x4 && writePos > 0) {
                int offset = vertexStride * 2;
                writePos += offset;
            }

            int lastFace;

            // Rotation 0 writes the corners in addQuad's strip order; otherwise faceOrder for that
            // value gives the vertex slot of each of the four corners.
            if (colorIndex == 0) {
                vertices[writePos] = x0;
                vertices[writePos + 1] = y0;
                vertices[vertexStride + writePos] = x0;
                vertices[vertexStride + writePos + 1] = y1;
                vertices[vertexStride * 2 + writePos] = x1;
                vertices[vertexStride * 2 + writePos + 1] = y0;
                vertices[vertexStride * 3 + writePos] = x1;
                vertices[vertexStride * 3 + writePos + 1] = y1;
                // writePos ends on the quad's last vertex, so advance puts the cursor one vertex
                // past it.
                lastFace = 3 * vertexStride;
                writePos += lastFace;
            } else {
                int[] faceIndices = faceOrder[0 + colorIndex];
                lastFace = faceIndices[0] * stride + writePos;
                vertices[lastFace] = x0;
                vertices[lastFace + 1] = y0;
                int topRightFace = writePos + faceIndices[1] * stride;
                vertices[topRightFace] = x1;
                vertices[topRightFace + 1] = y0;
                int bottomRightFace = writePos + faceIndices[2] * stride;
                vertices[bottomRightFace] = x1;
                vertices[bottomRightFace + 1] = y1;
                int bottomLeftFace = writePos + faceIndices[3] * stride;
                vertices[bottomLeftFace] = x0;
                vertices[bottomLeftFace + 1] = y1;
                writePos += 3 * vertexStride;
            }
        } else {
            float tmp;

            // Chooses tmp so the first vertex gets the same y corner addQuad put there: y1 when
            // flag bit 2 is clear, otherwise the original y0, with y0 then holding y1.
            if ((this.flags & 2) == 0) {
                tmp = y1;
            } else {
                tmp = y0;
                y0 = y1;
            }

            int lastFace;

            if (colorIndex == 0) {
                vertices[writePos] = x0;
                vertices[writePos + 1] = tmp;
                vertices[vertexStride + writePos] = x0;
                vertices[vertexStride + writePos + 1] = y0;
                vertices[vertexStride * 2 + writePos] = x1;
                vertices[vertexStride * 2 + writePos + 1] = tmp;
                vertices[vertexStride * 3 + writePos] = x1;
                vertices[vertexStride * 3 + writePos + 1] = tmp;
                vertices[vertexStride * 4 + writePos] = x0;
                vertices[vertexStride * 4 + writePos + 1] = y0;
                lastFace = 5 * vertexStride;
                writePos += lastFace;
                vertices[writePos] = x1;
                vertices[writePos + 1] = y0;
            } else {
                int[] faceIndices = faceOrder[colorIndex];
                lastFace = faceIndices[0] * stride + writePos;
                vertices[lastFace] = x0;
                vertices[lastFace + 1] = tmp;
                int topRightFace = writePos + faceIndices[1] * stride;
                vertices[topRightFace] = x1;
                vertices[topRightFace + 1] = tmp;
                int bottomRightFace = writePos + faceIndices[2] * stride;
                vertices[bottomRightFace] = x1;
                vertices[bottomRightFace + 1] = y0;
                int bottomLeftFace = writePos + faceIndices[3] * stride;
                vertices[bottomLeftFace] = x0;
                vertices[bottomLeftFace + 1] = y0;
                // fill the duplicated triangle vertices from the written corners
                lastFace = writePos + 5 * stride;
                int source = writePos + stride * 3;
                // Slot 5 gets slot 3, slot 3 gets slot 2 and slot 4 gets slot 1, matching addQuad,
                // where the fourth and fifth vertices repeat the third and second.
                vertices[lastFace] = vertices[source];
                vertices[lastFace + 1] = vertices[source + 1];
                int target = lastFace - 2 * stride;
                source -= stride;
                vertices[target] = vertices[source];
                vertices[target + 1] = vertices[source + 1];
                target += stride;
                source -= stride;
                vertices[target] = vertices[source];
                vertices[target + 1] = vertices[source + 1];
                writePos = lastFace;
            }
        }

        // When advance is false the cursor stays put, so the next call writes at the same place.
        if (advance) {
            this.initialCount = writePos + stride;
        }
    }

    public final void addRotatedQuad(float x0, float y0, float x1, float y1,
                               float originX, float originY,
                               float x2, float y2, float x3, float y3,
                               int rotation) {
        // A zero origin with zero rotation skips the rotation step.
        if (originX == 0.0F && originY == 0.0F && rotation == 0) {
            addQuad(x0, y0, x1, y1);
        } else {
            Rectangle dest = tmpTarget;
            Rectangle src = tmpSource;

            src.minX = x0;
            src.minY = y0;
            src.maxX = x1;
            src.maxY = y1;
            // Rotates src into dest about the origin; dest's min and max corners become the quad.
            GraphicsUtil.rotateRect(src, dest, originX, originY, rotation);
            addQuad(dest.minX, dest.minY, dest.maxX, dest.maxY);
        }

        // Rotation is passed as colorIndex, so it also selects the corner order of the texture
        // coordinates. advance true moves the cursor past this quad.
        writeQuad(0, true, x2, y2, x3, y3, rotation);
    }

    public boolean matchesMesh(SpriteMesh other) {
        // Equivalence rests only on VertexBatch's isEquivalentTo, with no further checks here.
        if (!super.isEquivalentTo(other)) {
            return false;
        }

        return true;
    }

    public Object copy() {
        return new SpriteMesh(this);
    }

    /**
     * Draws the whole texture at its own pixel size with the quad at 0,0; x and y become the
     * rotation origin.
     */
    public void drawTexture(Texture texture, int angleOffset, float x, float y) {
        int texW = texture.getWidth();
        int texH = texture.getHeight();
        float size0 = texW;
        float size1 = texH;
        apply(texture, 0.0F, 0.0F, size0, size1, angleOffset, 0.0F, 0.0F, size0, size1, x, y, null);
    }

    public final void mapVertices(Rectangle from, Rectangle to) {
        float[] vertices = this.vertices;
        ShapeTransforms.mapRectPoints(vertices, vertices,
                this.stride, from, to);
        // Positions are rewritten in place from the from rectangle to the to rectangle before the
        // flag is set.
        setFlags(1);
    }

    public void apply(Texture texture, float sx, float sy, float sw, float sh,
                  int rotation, float dx, float dy, float dw, float dh,
                  float originX, float originY, byte[] colorData) {
        // A new texture drops every quad built for the old one, since the batch holds one target
        // texture.
        if (texture != this.target) {
            this.attachTo(texture);
            this.resetBuffers();
        }

        int texW = texture.getWidth();
        int texH = texture.getHeight();
        // Converts the pixel source rectangle to 0..1 coordinates. With a 256-pixel-wide texture,
        // sx 64 and sw 32 give u from 0.25 to 0.375.
        float minX = sx / (float) texW;
        float minY = sy / (float) texH;

        // Colors are written only when the mesh has a color array and color data is given.
        if (this.colors != null && colorData != null) {
            this.writeVertexColors(colorData, 0);
        }

        addRotatedQuad(dx, dy,
                dx + dw, dy + dh,
                originX, originY,
                minX, minY,
                minX + sw / (float) texW,
                minY + sh / (float) texH,
                rotation);
    }

    public boolean isEquivalentTo(ElementBase element) {
        // Any other element type is never equivalent.
        if (element instanceof SpriteMesh) {
            return matchesMesh((SpriteMesh) element);
        }
        return false;
    }


    /**
     * Same as apply.
     */
    public final void addRegion(Texture texture, float sx, float sy, float sw, float sh,
                  int rotation, float dx, float dy, float dw, float dh,
                  float originX, float originY, byte[] colorData) {
        apply(texture, sx, sy, sw, sh, rotation, dx, dy, dw, dh, originX, originY, colorData);
    }

    /**
     * Same as drawBatch.
     */
    public final void draw(Renderer3D renderer, Transform transform, int alpha) {
        drawBatch(renderer, transform, alpha);
    }

    /**
     * Same as drawBatch.
     */
    public final void render(Renderer3D renderer, Transform transform, int alpha) {
        drawBatch(renderer, transform, alpha);
    }

    /**
     * The texture the quads are drawn with.
     */
    public final Texture getTexture() {
        return getOwner();
    }

    /**
     * Makes room for count quads; same as setHandle.
     */
    public final void reserve(int count) {
        setHandle(count);
    }

    /**
     * Same as resetBuffers.
     */
    public final void reset() {
        resetBuffers();
    }

    /**
     * Same as setGroup: the appearance the quads are drawn with.
     */
    public final void setBuffer(ParentElement buffer) {
        setGroup(buffer);
    }
}
