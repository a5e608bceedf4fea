/*
 * Abstract 3D canvas renderer layered on CanvasRendererBase. It turns 2D canvas calls (lines,
 * rectangles, images) into pipeline shapes, keeping two instances of each shape kind and switching
 * between them on each call. A scene is drawn in two steps: buildFrom or addEntry fills the fixed
 * RenderSlot array, then renderAll hands each dirty used slot to the subclass's renderSlot. Camera
 * binding goes through bindTargetWith, which skips bindTarget unless something changed;
 * setClipRect and redrawTarget set viewportDirty to force the next bind. Subclasses supply the
 * backend through setTransform, drawElements, onBind, onPassChanged, renderSlot and applyState.
 */
package app.render;

import app.collection.EntityList;
import app.geom.BaseTransform;
import app.geom.Matrix4;
import app.geom.MatrixStack;
import app.geom.PooledMatrixStack;
import app.geom.Transform;
import app.geom.Transforms;
import app.geometry.Rect2D;
import app.graphics.Pixels;
import app.log.Diagnostics;
import app.render2.RenderUtil;
import app.scene3.SceneNode;
import gui.element.CanvasRendererBase;
import gui.element.PostEffect;
import gui.element.Texture;
import render.AbstractShape;
import render.MaskedLayer;
import render.StrokedShape;

public abstract class Renderer3D extends CanvasRendererBase
  {
  protected int usedSlots;
  private int level;
  private int lineIndex;
  private int firstIndex;
  private int spriteIndex;
  private PostEffect postEffect;
  private Camera currentTarget;
  private Camera[] renderTargets;
  protected BaseTransform transformB;
  protected BaseTransform secondaryTransform;
  private final Matrix4 transform;
  private boolean viewportDirty;
  private BaseTransform tempTransform;
  private int pass;
  private float rangeStart;
  private float rangeEnd;
  private final Rect2D fullViewport;
  protected final Rect2D viewport;
  private AbstractShape[] quadShapes;
  private AbstractShape[] triangleShapes;
  private StrokedShape[] lineShapes;
  private MaskedLayer[] spriteLayers;
  protected final RenderSlot[] nodes;
  protected final int vertexCapacity;
  protected final byte[] colorBytes;
  protected final int nodeCount;
  protected final int colorFormat;
  protected static final app.texture.Texture defaultFormat;

  /**
   * Without a pipeline from the context, the constructor creates no color target and no shapes, so
   * getTarget(0) then returns null.
   */
  public Renderer3D(SurfaceRenderer context)
    {
    super(context, 1);
    this.renderTargets = new Camera[1];
    this.transformB = new Matrix4();
    this.secondaryTransform = new Matrix4();
    this.transform = new Matrix4();
    this.viewportDirty = true;
    this.tempTransform = new Matrix4();
    this.pass = 0;
    this.rangeStart = 0.0F;
    this.rangeEnd = 1.0F;
    this.fullViewport = new Rect2D();
    this.viewport = new Rect2D();
    this.quadShapes = new AbstractShape[2];
    this.triangleShapes = new AbstractShape[2];
    this.lineShapes = new StrokedShape[2];
    this.spriteLayers = new MaskedLayer[2];
    this.colorFormat = context.getSettings().getInt("colorFormat");
    this.colorBytes = Pixels.newByteBuffer(this.colorFormat);
    // The base viewport is given the same Rect2D object as fullViewport, so setViewport updates it in place
    // and no copy is needed.
    super.viewport = this.fullViewport;
    this.vertexCapacity = context.getMaxTextureUnits();
    this.nodeCount = context.getMaxLights();
    // The slot count is fixed here from the context's light limit; addEntry past nodeCount throws
    // ArrayIndexOutOfBoundsException because nodes never grows.
    this.nodes = new RenderSlot[this.nodeCount];
    for (int i = 0; i < this.nodeCount; ++i)
      {
      this.nodes[i] = new RenderSlot(i);
      }
    RenderPipeline worker = context.getPipeline();
    if (worker != null)
      {
      for (int i = 0; i < this.renderTargets.length; ++i)
        {
        this.renderTargets[i] = worker.createColorTarget();
        }
      getTarget(0).onChanged();
      // Two shapes of each kind are made so that back-to-back draw calls of the same kind use
      // different objects; the draw methods switch the index between 0 and 1.
      for (int i = 0; i < 2; ++i)
        {
        this.quadShapes[i] = (AbstractShape) worker.createObjectOfType(114, new Integer(71));
        this.triangleShapes[i] = (AbstractShape) worker.createObjectOfType(113, new Integer(69));
        this.lineShapes[i] = (StrokedShape) worker.createObjectOfType(111, new Integer(71));
        this.spriteLayers[i] = (MaskedLayer) worker.createObjectOfType(111, new Integer(69));
        }
      }
    this.transform.reset();
    setFlag(528);
    setColorWriteMask(true, true, true);
    }

  /**
   * Fits the largest rectangle of the given aspect inside the box and centres it; an aspect of 0
   * keeps the box as it is. Example: 800x600 with aspect 2.0 gives pixelAspect 1.33 < 2, so
   * newHeight is 400, y moves down 100 and bars fill top and bottom; with aspect 1.0, newWidth is
   * 600 and x moves right 100.
   */
  public final void setAspectViewport(int x, int y, int width, int height, float aspect)
    {
    if (aspect != 0)
      {
      float pixelAspect = (float) width / (float) height;
      if (pixelAspect < aspect)
        {
        int newHeight = (int) ((float) width / aspect);
        y += ((height - newHeight) / 2);
        height = newHeight;
        }
      else
        {
        int newWidth = (int) ((float) height * aspect);
        x += ((width - newWidth) / 2);
        width = newWidth;
        }
      }
    setViewport(x, y, width, height);
    }

  public abstract void setTransform(Transform transform);

  @Override
  public void useColor(int layer)
    {
    setColorFlags(layer, 3);
    }

  /**
   * Centres a viewport scaled by scale inside the stereo viewport and gives the camera clip
   * distances derived from the binder's view range. Example: a view range of 500 gives near 50 and
   * far max(5000, 10000) = 10000. DualSpriteNode cameras also get an offset from the binder's
   * range and a gap from its scale for the camera's horizontal field of view.
   */
  public void renderNode(Camera n, float zNear, float scale)
    {
    Rect2D viewport = getStereoViewport();
    ProjectionModel projection = getContext().getTextureBinder();
    float baseWidth = viewport.width * scale;
    float baseHeight = viewport.height * scale;
    float depth = projection.getViewRange() * 1;
    float nearRange = depth / 10;
    float farRange = Math.max(depth * 10, 10000);
    n.setViewport(viewport.left + viewport.width / 2 - baseWidth / 2, viewport.top + viewport.height / 2 - baseHeight / 2, baseWidth, baseHeight, zNear, depth, nearRange, farRange);
    if (n instanceof DualSpriteNode)
      {
      DualSpriteNode r = (DualSpriteNode) n;
      float offset = projection.getRange() * 1;
      r.setOffset(offset);
      float gap = projection.scaleForAngle(r.getFovX()) * 1;
      r.setGap(gap);
      }
    }

  /**
   * Refits target 0 at scale 1 with Float.MAX_VALUE as zNear. viewportDirty is set even with no
   * target, so the next bindTargetWith rebinds.
   */
  public void redrawTarget()
    {
    Camera n = this.renderTargets[0];
    if (n != null)
      {
      renderNode(n, Float.MAX_VALUE, 1);
      }
    this.viewportDirty = true;
    }

  @Override
  protected MatrixStack createRenderer()
    {
    return new PooledMatrixStack(16);
    }

  /**
   * After the post-increment and modulo, lineIndex stays 0 or 1, so consecutive lines use the two
   * shapes in turn. Each shape is reconfigured and rendered with the identity transform.
   */
  @Override
  public void drawLine(float x1, float y1, float x2, float y2)
    {
    StrokedShape gradientFill = this.lineShapes[this.lineIndex++];
    gradientFill.setLine(x1, y1, x2, y2);
    gradientFill.setColor(0, this.color);
    gradientFill.renderTo(this, Transforms.IDENTITY, 255);
    this.lineIndex = (this.lineIndex % 2);
    }

  @Override
  public void fillRect(float x, float y, float width, float height)
    {
    // Follows the same two-shape rotation as drawLine, using level as the index into quadShapes.
    AbstractShape gradient = this.quadShapes[this.level++];
    RenderUtil.pushBounds(gradient, x, y, width, height);
    gradient.setColor(0, this.color);
    gradient.renderTo(this, Transforms.IDENTITY, 255);
    this.level = (this.level % 2);
    }

  @Override
  public void drawImage(Texture image, float x, float y, float width, float height, int orientation, float pivotX, float pivotY, float innerRadius, float outerRadius)
    {
    drawRegion(image, x, y, width, height, orientation, pivotX, pivotY, width, height, innerRadius, outerRadius);
    }

  @Override
  public void drawRegion(Texture image, float x, float y, float width, float height, int orientation, float pivotX, float pivotY, float innerRadius, float outerRadius, float startAngle, float endAngle)
    {
    // When a post effect is set it receives the whole draw plus the encoded colour bytes and
    // replaces drawSprite completely.
    PostEffect slot = this.postEffect;
    if (slot != null)
      {
      slot.apply(image, x, y, width, height, orientation, pivotX, pivotY, innerRadius, outerRadius, startAngle, endAngle, this.colorBytes);
      }
    else
      {
      drawSprite(image, x, y, width, height, orientation, pivotX, pivotY, innerRadius, outerRadius, startAngle, endAngle);
      }
    }

  @Override
  public void strokeRect(float x1, float y1, float x2, float y2)
    {
    // Uses the triangle shapes with their own rotating index, which keeps the rotation independent
    // of fillRect and drawLine.
    AbstractShape line = this.triangleShapes[this.firstIndex++];
    RenderUtil.pushBounds(line, x1, y1, x2, y2);
    line.setColor(0, this.color);
    line.renderTo(this, Transforms.IDENTITY, 255);
    this.firstIndex = (this.firstIndex % 2);
    }

  @Override
  protected void setClipRect(int x, int y, int width, int height)
    {
    super.setClipRect(x, y, width, height);
    // Refitting target 0 after every clip change also marks the viewport dirty, so the next bind
    // cannot be skipped.
    redrawTarget();
    }

  @Override
  public void setColor(int mode)
    {
    // The comparison has to run before super.setColor updates this.color; afterwards the two would
    // be equal. colorBytes is re-encoded only when the colour really changes.
    if (mode != this.color)
      {
      Pixels.writeBytes(mode, this.colorFormat, this.colorBytes, 0);
      }
    super.setColor(mode);
    }

  public int addEntry(Transform2D component, BaseTransform transform)
    {
    // The slot index is reserved before setNode fills it, and it is returned so callers can refer
    // to the entry later.
    int index = this.usedSlots;
    this.usedSlots += 1;
    setNode(index, component, transform);
    return index;
    }

  protected abstract void onPassChanged(int pass);

  protected void setViewport(int x, int y, int width, int height)
    {
    // Because the base class shares the fullViewport object, this one in-place update changes both
    // views.
    this.fullViewport.setRect(x, y, width, height);
    }

  public abstract void drawElements(int nPrimitives, VertexArray vertices, short[] indices);

  protected void drawSprite(Texture tex, float x, float y, float width, float height, int orientation, float pivotX, float pivotY, float innerRadius, float outerRadius, float startAngle, float endAngle)
    {
    MaskedLayer thick = this.spriteLayers[this.spriteIndex++];
    thick.setImageRegion(tex, x, y, width, height, orientation, pivotX, pivotY, innerRadius, outerRadius, startAngle, endAngle);
    thick.renderTo(this, Transforms.IDENTITY, 255);
    this.spriteIndex = (this.spriteIndex % 2);
    }

  public final Camera getActiveTarget()
    {
    return this.currentTarget;
    }

  public final BaseTransform getColorBuffer()
    {
    return this.transformB;
    }

  public final Camera getTarget(int index)
    {
    return this.renderTargets[index];
    }

  public Rect2D getStereoViewport()
    {
    // The result is written into the shared viewport field on every call and always uses eye 0, so
    // callers that hold the returned Rect2D see it change on the next call.
    StereoUtil.splitViewport(getViewRect(), this.viewport, getContext().getSettings().getInt("stereo3DType"), 0);
    return this.viewport;
    }

  /**
   * The full viewport of the render target.
   */
  public final Rect2D getViewRect()
    {
    return this.fullViewport;
    }

  public final SurfaceRenderer getContext()
    {
    return (SurfaceRenderer) this.host;
    }

  protected final Matrix4 getScratchBuffer()
    {
    return this.transform;
    }

  public final PostEffect getPostEffect()
    {
    return this.postEffect;
    }

  public final BaseTransform getSecondaryBuffer()
    {
    return this.secondaryTransform;
    }

  protected final void refreshCurrent()
    {
    refreshIfDirty(getContextState());
    }

  /**
   * When flag 16 is set, resetState runs once and the flag is cleared, so repeated calls do
   * nothing until the flag is set again.
   */
  protected void refreshIfDirty(int ctx)
    {
    if (testFlag(16))
      {
      resetState();
      clearFlag(16);
      }
    }

  protected abstract void renderSlot(RenderSlot n, BaseTransform transform);

  protected final void renderAll()
    {
    int itemCount = this.usedSlots;
    BaseTransform temp = this.tempTransform;
    BaseTransform secondary = this.secondaryTransform;
    // Setting pass to 0 and then requesting -1 means setPass always sees a change, so
    // onPassChanged(-1) fires at the start of every renderAll.
    pass = 0;
    setPass(-1);
    // Only slots 0 to usedSlots-1 are visited, and slots whose dirty flag is false are skipped.
    for (int i = 0; i < itemCount; ++i)
      {
      RenderSlot node = nodes[i];
      if (node.dirty)
        {
        BaseTransform transform;
        // Owners with order 0 get a null transform. For the others, the shared tempTransform is
        // built from the secondary transform plus the slot's own state, so renderSlot must finish
        // with it before the next slot overwrites it.
        if (node.owner.getOrder() == 0)
          {
          transform = null;
          }
        else
          {
          temp.applyTransform(secondary);
          temp.applyAnimation(0, node.state);
          transform = temp;
          }
        renderSlot(node, transform);
        }
      }
    }

  protected void bindTarget(Camera target, BaseTransform transform)
    {
    // A non-identity transform is applied into both transformB and secondaryTransform, and the
    // secondary one is marked dirty. A null or identity transform resets both.
    if (transform != null && !transform.isIdentity())
      {
      this.transformB.applyTransform(transform);
      this.secondaryTransform.applyTransform(transform);
      this.secondaryTransform.markDirty();
      }
    else
      {
      this.transformB.reset();
      this.secondaryTransform.reset();
      }
    // onBind receives the camera's own transform, not the one passed in. Clearing the camera's
    // flag 2 and viewportDirty lets later bindTargetWith calls with the same camera skip
    // rebinding.
    onBind(target.getTransform());
    this.currentTarget = target;
    target.clearFlag(2);
    this.viewportDirty = false;
    }

  public void reset()
    {
    // Only the used-slot count goes back to zero; the slot objects keep their old data until the
    // next setNode overwrites them.
    this.usedSlots = 0;
    this.pass = 0;
    }

  protected final void setPass(int pass)
    {
    // onPassChanged fires only on a real change of pass.
    if (pass != this.pass)
      {
      this.pass = pass;
      onPassChanged(pass);
      }
    }

  public void bindTargetDefault(Camera target)
    {
    bindTargetWith(target, (BaseTransform) target.getWorldMatrix());
    }

  public final void bindTargetWith(Camera target, BaseTransform transform)
    {
    // A non-null transform always forces a bind. Otherwise binding happens only on a camera
    // change, when the camera has flag 2 set, or while viewportDirty is true.
    boolean redraw = (target != null && target.testFlag(2));
    if (transform != null || this.currentTarget != target || redraw || this.viewportDirty)
      {
      bindTarget(target, transform);
      }
    }

  protected abstract void onBind(BaseTransform transform);

  public void setColorWriteMask(boolean r, boolean g, boolean b)
    {
    // The constructor calls this method, so unless a subclass overrides it, every instance reports
    // this diagnostic when it is built.
    Diagnostics.failState("Gfx3D", "setColorWriteEnable", "Method is not supported by underlying 3D implementation!");
    }

  protected void resetState()
    {
    // Marking the viewport dirty forces the next bindTargetWith to rebind, and the pass and range
    // go back to their constructor values.
    viewportDirty = true;
    pass = 0;
    rangeStart = 0;
    rangeEnd = 1;
    }

  @Override
  protected void onDestroy()
    {
    super.onDestroy();
    // Destroys both instances of each of the four shape kinds created in the constructor.
    for (int i = 0; i < 2; ++i)
      {
      this.quadShapes[i].destroy();
      this.triangleShapes[i].destroy();
      this.lineShapes[i].destroy();
      this.spriteLayers[i].destroy();
      }
    }

  public void setPostEffect(PostEffect effect)
    {
    this.postEffect = effect;
    }

  /**
   * Copies the given transform into the slot's own state, or resets that state when none is given.
   * The slot's dirty flag, which renderAll checks, is not changed here.
   */
  public void setNode(int index, Transform2D component, Transform transform)
    {
    RenderSlot node = nodes[index];
    node.owner = component;
    Transform tDest = node.state;
    if (transform == null)
      {
      tDest.reset();
      }
    else
      {
      tDest.applyTransform(transform);
      }
    }

  public void buildFrom(EntityList renderers, SceneNode transform)
    {
    reset();
    if (renderers != null)
      {
      int renderingCount = renderers.size();
      if (renderingCount > 0)
        {
        int nodeIndex = 0;
        BaseTransform temp = this.tempTransform;
        Object[] array = renderers.getItems();
        // i counts only non-null entries while nodeIndex walks the array, so null holes are
        // skipped until size entries have been added. Example: items [a, null, b] with size 2 add
        // a at nodeIndex 0, skip nodeIndex 1 and add b at nodeIndex 2.
        for (int i = 0; i < renderingCount; ++nodeIndex)
          {
          Transform2D comp = (Transform2D) array[nodeIndex];
          if (comp != null)
            {
            // Without a reference node each entry uses its world matrix; otherwise its transform
            // relative to that node is computed into the shared temp before addEntry stores it.
            if (transform == null)
              {
              temp.applyTransform(comp.getWorldMatrix());
              }
            else
              {
              comp.computeTransformTo(transform, temp);
              }
            addEntry(comp, temp);
            ++i;
            }
          }
        }
      }
    }

  public abstract void applyState(VertexBuffer state);

  /**
   * Points the vertex attributes at the buffer's arrays.
   */
  protected final void bindVertexState(VertexBuffer state)
    {
    state.bindToRenderer(this);
    }

  protected final void setViewportForTarget(int x, int y, int width, int height)
    {
    Camera n = this.currentTarget;
    // Camera mode 0, or testFlags(7, 16) being true, gives an aspect of 0, which keeps the full
    // rectangle; otherwise the camera's half extent is used as the aspect for letterboxing.
    float nearRange = (n.mode == 0 || ((n.testFlags(7, 16)))) ? 0.000f : n.getHalfExtent();
    setAspectViewport(x, y, width, height, nearRange);
    }

  static
    {
    defaultFormat = StereoUtil.defaultContext;
    }
  
  /**
   * Width over height of the full viewport.
   */
  public final float getAspectRatio()
    {
    return this.fullViewport.getWidthToHeight();
    }

  /**
   * Binds the camera with its own world transform; see bindTargetDefault.
   */
  public final void setCamera(Camera camera)
    {
    bindTargetDefault(camera);
    }

  /**
   * Same as setColor(int).
   */
  public final void setColorMode(int mode)
    {
    setColor(mode);
    }

  /**
   * Same as setColor(int, int): the colour scaled by an alpha of 0 to 255.
   */
  public final void setLayerIndex(int argb, int alpha)
    {
    setColor(argb, alpha);
    }

  /**
   * The state flags that refreshIfDirty tests.
   */
  protected final int getContextState()
    {
    return getFlags(0);
    }
  }
