/*
 * Batches interleaved vertices and separate per-vertex colour bytes for one element, sized at six
 * vertices per handle. Vertex writes and edits only change the arrays and set dirty flags (0x1 or
 * 0x200 for positions, 0x400 for colours). flushBuffers uploads whatever is flagged into the
 * content VertexBuffer, and drawBatch calls it before issuing the draw. The stride and the buffer
 * attributes both follow flags 8, 16 and 32, so recomputeStride, applyAttributes and
 * allocateBuffers must agree. The colour format and the scratch arrays are static and shared by
 * all instances.
 */
package app.render;

import app.util.ArrayUtil;
import app.geom.Transform;
import app.geom.Transforms;
import app.geometry.BoundingBox;
import app.geometry.MeshRaycast;
import app.geometry.Ray3D;
import app.geometry.ShapeTransforms;
import app.graphics.Pixels;
import gui.element.Texture;

public class VertexBatch extends ElementBase
  {
  private static int vertexColorFormatId;
  private static int vertexColorSize;
  private static byte[] scratchBytes;
  protected static final int[][] faceOrder;
  protected static short[] scratchIndices;
  private static float[] scratchFloats;
  protected int handle;
  protected final short positionSize;
  protected float[] vertices;
  protected int dataLength;
  protected short stride;
  protected short baseCount;
  protected int initialCount;
  protected byte[] colors;
  private int colorLength;
  protected Texture target;

  /**
   * Bit 0x100 of the type selects 4 instead of 3 for the base class, and bit 0x40 selects 3D
   * positions. The vertex colour format is read only once, by the first instance built.
   */
  public VertexBatch(RenderPipeline renderer, int renderingType)
    {
    super(renderer, (renderingType & 0x100) != 0 ? 4 : 3);
    this.handle = -1;
    if (VertexBatch.scratchBytes == null)
      {
      VertexBatch.vertexColorFormatId = renderer.getRenderer().getSettings().getInt("vertexColorFormat");
      VertexBatch.scratchBytes = new byte[VertexBatch.vertexColorSize = Pixels.channelCount(VertexBatch.vertexColorFormatId)];
      }
    setFlags(renderingType | 0x1);
    if ((renderingType & 0x40) == 0)
      {
      this.positionSize = 2;
      }
    else
      {
      this.positionSize = 3;
      }
    recomputeStride();
    }

  /**
   * The vertex and colour arrays go through ArrayUtil copies, while the texture target is shared
   * with the source.
   */
  public VertexBatch(VertexBatch other)
    {
    super(other);
    this.handle = -1;
    this.positionSize = other.positionSize;
    this.handle = other.handle;
    this.vertices = ArrayUtil.copyFloats(other.vertices, this.vertices);
    this.dataLength = other.dataLength;
    this.stride = other.stride;
    this.baseCount = other.baseCount;
    this.initialCount = other.initialCount;
    this.colors = ArrayUtil.copyBytes(other.colors, this.colors);
    this.colorLength = other.colorLength;
    this.target = other.target;
    }

  @Override
  public Object copy()
    {
    return new VertexBatch(this);
    }

  /**
   * Buffers that are not dynamic are switched to interleaved layout after their attributes are
   * added.
   */
  private VertexBuffer buildAppearance(int length)
    {
    VertexBuffer shader = this.owner.createMaterial(64);
    applyAttributes(shader, length);
    if (!shader.isDynamic())
      {
      shader.setInterleaved();
      }
    return shader;
    }

  /**
   * A position array is always added; flag 8 adds colour, and flags 16 and 32 add texture
   * coordinate sets 0 and 1. These are the same flags recomputeStride counts.
   */
  protected void applyAttributes(VertexBuffer target, int maxVerts)
    {
    String name = getName();
    target.addAttribute(1, this.owner.createVertexArray(1, 4, this.positionSize, maxVerts, name));
    if (hasFlag(8))
      {
      target.addAttribute(3, this.owner.createVertexArray(3, 128, VertexBatch.vertexColorSize, maxVerts, name));
      }
    if (hasFlag(16))
      {
      target.setAttribute(5, 0, this.owner.createVertexArray(5, 4, 2, maxVerts, name));
      }
    if (hasFlag(32))
      {
      target.setAttribute(5, 1, this.owner.createVertexArray(5, 4, 2, maxVerts, name));
      }
    }

  public float computeExtent(Ray3D ray)
    {
    int totalVertices = getVertexCount();
    short[] indices = null;
    // Type 4 raycasts as one item through the shared index array; the other types pass a third of
    // the vertex count.
    int nVertices = totalVertices / 3;
    if (this.typeCode == 4)
      {
      indices = VertexBatch.scratchIndices;
      nVertices = 1;
      }
    return MeshRaycast.raycastMesh(null, indices, this.vertices, nVertices, 4, this.positionSize, this.stride, null, ray, null, null);
    }

  public void resetBuffers()
    {
    this.dataLength = 0;
    this.initialCount = this.baseCount;
    this.colorLength = 0;
    // Setting 0x1, 0x200 and 0x400 makes the next flushBuffers upload both positions and colours.
    int newFlags = 1 | flags;
    this.flags = (newFlags | 0x200 | 0x400);
    }

  public final void transformVertices(BoundingBox transform)
    {
    int n = getVertexCount();
    if (n > 0)
      {
      // Transforms the points in place, then sets flag 1 so the next flush uploads them.
      ShapeTransforms.transformPoints(this.vertices, this.vertices, 0, n, this.positionSize, this.stride, transform);
      setFlags(1);
      }
    }

  public final void fillColors(int color, int length)
    {
    // The colour is encoded once into the shared scratch bytes, then repeated for length vertices.
    Pixels.writeBytes(color, VertexBatch.vertexColorFormatId, VertexBatch.scratchBytes, 0);
    setColorData(VertexBatch.scratchBytes, length);
    }

  public void setColorData(byte[] data, int length)
    {
    ArrayUtil.fillRepeated(this.colors, data, 0, length);
    // colorLength counts bytes, not vertices: length times the bytes per colour.
    this.colorLength = length * VertexBatch.vertexColorSize;
    this.flags |= 0x400;
    }

  public final void fillColorsForHandle(int handle)
    {
    // The parameter is the colour; the vertex count is six per current handle.
    fillColors(handle, this.handle * 6);
    }

  public void attachTo(Texture owner)
    {
    this.target = owner;
    ParentElement comp = getGroup();
    TexturedShape shader = comp.getChild(0);
    // When child 0 is missing, a state set is created for the texture and given either the default
    // colour or the no-red tint, depending on hasValidSize. An existing state set only has its
    // material replaced when it differs.
    if (shader == null)
      {
      shader = this.owner.createStateSet(owner);
      comp.setChild(0, shader);
      if (hasValidSize(owner))
        {
        shader.setDefaultColor();
        }
      else
        {
        shader.setTintNoRed();
        }
      }
    else if (shader.getMaterial() != owner)
      {
      shader.setMaterial(owner);
      }
    }

  public final void setHandle(int handle)
    {
    // Setting the same handle again only resets the buffers. A new handle rebuilds the content, or
    // clears it for handle 0, and resizes the arrays.
    if (handle != this.handle)
      {
      this.handle = handle;
      setContent((handle == 0) ? null : getStateForHandle(handle));
      allocateBuffers(this.handle);
      }
    else
      {
      resetBuffers();
      }
    }

  public final void translate(float x, float y)
    {
    int l = this.dataLength;
    short s = this.stride;
    int v = l / s;
    if (v > 0)
      {
      float[] verts = this.vertices;
      int i = 0;
      // Adds x and y to the first two floats of each vertex. Example: stride 3 and dataLength 9
      // give v = 3 and touch offsets 0, 3 and 6.
      for (int m = (v * s + i), to = m; i < to; i += s)
        {
        verts[i] += x;
        verts[i + 1] += y;
        }
      setFlags(512);
      }
    }

  protected void recomputeStride()
    {
    // Example: 2D positions with flags 8 and 16 give 2 + 1 + 2 = 5 floats per vertex. Each
    // optional part also sets a dirty flag so the next flush uploads again.
    int n = this.positionSize;
    if (hasFlag(8))
      {
      ++n;
      setFlags(1024);
      }
    if (hasFlag(16))
      {
      n += 2;
      setFlags(512);
      }
    if (hasFlag(32))
      {
      n += 2;
      setFlags(512);
      }
    this.stride = (short) n;
    }

  protected void flushBuffers(int baseVertex, int n, Transform transform)
    {
    // Positions are uploaded when flag 0x1 or 0x200 is set. A non-identity transform is applied to
    // a scratch copy, so the stored vertices stay untransformed. -514 clears exactly those two
    // bits.
    if (0 != (this.flags & 0x201))
      {
      float[] verts = this.vertices;
      if (transform != null && !transform.isIdentity())
        {
        verts = transformCopy(verts, n, transform);
        }
      this.content.setData(baseVertex, verts, 0, n);
      this.flags &= -514;
      }
    if (0 != (this.flags & 0x400))
      {
      // Colours are uploaded only if at least one whole vertex of colour exists; otherwise 0x400
      // stays set for a later flush. -1025 clears that bit.
      int len = this.colorLength / VertexBatch.vertexColorSize;
      if (len > 0)
        {
        VertexArray va = this.content.getAttributeAt(3, 0);
        va.writeBytes(baseVertex, this.colors, 0, len);
        this.flags &= -1025;
        }
      }
    }

  // Repeats one vertex colour for every vertex the current primitive emits.
  public void writeVertexColors(byte[] source, int offset)
    {
    // Every call writes four copies, type 3 adds two more, and type 4 adds two more once some
    // colour already exists. So type 3 always writes six, and type 4 writes four on the first call
    // and six after that.
    byte[] colors = this.colors;
    if (this.typeCode == 4)
      {
      if (this.colorLength > 0)
        {
        System.arraycopy(source, offset, colors, this.colorLength, VertexBatch.vertexColorSize);
        System.arraycopy(source, offset, colors, this.colorLength += VertexBatch.vertexColorSize, VertexBatch.vertexColorSize);
        this.colorLength += VertexBatch.vertexColorSize;
        }
      }
    System.arraycopy(source, offset, colors, this.colorLength, VertexBatch.vertexColorSize);
    System.arraycopy(source, offset, colors, this.colorLength += VertexBatch.vertexColorSize, VertexBatch.vertexColorSize);
    System.arraycopy(source, offset, colors, this.colorLength += VertexBatch.vertexColorSize, VertexBatch.vertexColorSize);
    this.colorLength += VertexBatch.vertexColorSize;
    if (this.typeCode == 3)
      {
      System.arraycopy(source, offset, colors, this.colorLength, VertexBatch.vertexColorSize);
      System.arraycopy(source, offset, colors, this.colorLength += VertexBatch.vertexColorSize, VertexBatch.vertexColorSize);
      this.colorLength += VertexBatch.vertexColorSize;
      }
    System.arraycopy(source, offset, colors, this.colorLength, VertexBatch.vertexColorSize);
    this.colorLength += VertexBatch.vertexColorSize;
    }

  protected VertexBuffer getStateForHandle(int handle)
    {
    // Six vertices per handle, matching allocateBuffers.
    return buildAppearance(handle * 6);
    }

  public void drawBatch(Renderer3D renderer, Transform transform, int nVertices)
    {
    int n = this.dataLength / this.stride;
    VertexBuffer state = this.content;
    // Without content, or when content lacks flag 256, all data is flushed from vertex 0 without a
    // transform, and the transform goes to the renderer instead.
    if (state == null || !(state.testFlag(256)))
      {
      if (n > 0)
        {
        flushBuffers(0, n, null);
        }
      renderer.setTransform(transform);
      }
    else
      {
      int offset;
      // With no new vertices, or when offsetFor returns -1, the content's existing vertices are
      // drawn. Otherwise the new vertices are flushed transformed at that offset, and the count
      // comes from advanceVertices.
      if (n == 0 || (offset = this.content.offsetFor(n)) == -1)
        {
        n = this.content.getVertexCount();
        }
      else
        {
        this.flushBuffers(offset, n, transform);
        this.flags |= 1;
        n = this.content.advanceVertices(n);
        }
      if ((flags & 4) == 0)
        {
        n = 0;
        }
      else
        {
        // When the flush above ran, the transform was already applied to the uploaded copy, so the
        // renderer gets the identity.
        transform = Transforms.IDENTITY;
        renderer.setTransform(transform);
        }
      }
    if (n > 0)
      {
      ParentElement comp = getGroup();
      comp.render(renderer, nVertices);
      renderer.applyState(this.content);
      // The vertex count reaches drawElements through the static one-element array that all
      // instances share.
      VertexBatch.scratchIndices[0] = (short) n;
      renderer.drawElements(this.typeCode, null, VertexBatch.scratchIndices);
      }
    }

  public void enableExtraComponent()
    {
    if (!(hasFlag(8)))
      {
      setFlags(8);
      // Adding the colour component widens the stride, so the buffers are reset, and content and
      // arrays are rebuilt when a handle is set.
      recomputeStride();
      resetBuffers();
      if (this.handle > 0)
        {
        setContent(getStateForHandle(this.handle));
        allocateBuffers(this.handle);
        }
      }
    }

  public final void flipAxis(float pivot)
    {
    int v = getVertexCount();
    if (v > 0)
      {
      float[] verts = this.vertices;
      int s = this.stride;
      // Mirrors the float at offset 1 of each vertex about pivot: value becomes 2*pivot - value.
      // Example: pivot 5 turns 3 into 7.
      for (int from = 1, to = (v * s + from); from < to; from += s)
        {
        verts[from] = -verts[from] + pivot + pivot;
        }
      }
    }

  public final Texture getOwner()
    {
    return this.target;
    }

  public final int getHandle()
    {
    return this.handle;
    }

  protected final int getVertexCount()
    {
    return this.dataLength / this.stride;
    }

  protected float[] transformCopy(float[] source, int count, Transform transform)
    {
    int length = count * this.stride;
    // The shared scratch grows to twice the needed length when too small. The returned array is
    // that scratch, so it is valid only until the next call.
    if (VertexBatch.scratchFloats.length < length)
      {
      VertexBatch.scratchFloats = new float[length * 2];
      }
    System.arraycopy(source, 0, VertexBatch.scratchFloats, 0, length);
    short coordinates = this.positionSize;
    float[] vertices = VertexBatch.scratchFloats;
    int stride = this.stride;
    if (coordinates == 2)
      {
      transform.transformPoints2D(vertices, 0, count, 1, stride);
      }
    else
      {
      transform.transformPoints3D(vertices, 0, count, 1, stride);
      }
    return VertexBatch.scratchFloats;
    }

  protected void allocateBuffers(int handle)
    {
    // Holds stride*6*handle floats. Example: stride 5 and handle 2 give 60. Zero frees the arrays;
    // a length change reallocates and empties them.
    int nVertices = this.stride * 6 * handle;
    if (nVertices == 0)
      {
      this.vertices = null;
      this.dataLength = 0;
      }
    else if (this.vertices == null || this.vertices.length != nVertices)
      {
      this.vertices = new float[nVertices];
      this.dataLength = 0;
      if (hasFlag(16))
        {
        // With texture coordinates, the base count is a quarter of the element count of content
        // attribute 5, so content must already be set when this runs.
        this.initialCount = (this.baseCount = (short) (this.content.getAttribute(5).getElementCount() / 4));
        }
      }
    if (hasFlag(8))
      {
      nVertices = VertexBatch.vertexColorSize * 6 * handle;
      // The colour array holds bytes per colour * 6 * handle bytes and is reallocated only when
      // that size changes.
      if (this.colors == null || this.colors.length != nVertices)
        {
        this.colors = new byte[nVertices];
        this.colorLength = 0;
        }
      }
    }

  static
    {
    faceOrder = new int[][]{{0, 2, 3, 1}, {1, 0, 2, 3}, {3, 1, 0, 2}, {2, 3, 1, 0}, {2, 0, 1, 3}, {0, 1, 3, 2}, {1, 3, 2, 0}, {3, 2, 0, 1}};
    VertexBatch.scratchIndices = new short[1];
    // A single shared count slot for drawBatch, and a 1024-float scratch that transformCopy
    // enlarges when needed.
    VertexBatch.scratchFloats = new float[1024];
    }
  }
