/*
 * Acts as a scene root that builds nodes, prepares each node it handles, pools nodes handed back,
 * and keeps ordered layers for point lookups. createNode leads to buildNode, which resolves a
 * NodeSpec, builds the node through createObjectWith, and then applies the spec's clip, fill,
 * bounds and flags. The SetupVisitor registered at construction gives handled nodes a matrix,
 * shape, listener and depth. The layer lookups share hitBuffer and clear it first.
 */
package app.scene3;

import app.attribute.AttributeArray;
import app.behavior.Behavior;
import app.behavior.BehaviorSource;
import app.behavior.HitNode;
import app.collection.EntityList;
import app.draw.DrawList;
import app.draw.Layer;
import app.draw.TypeRegistry;
import app.game.GameContext;
import app.geom.CompositeTransform;
import app.geom.MatrixFactory;
import app.geom.MatrixStack;
import app.geom.PooledMatrixStack;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.geometry.Rectangle;
import app.geometry.Shape;
import app.graphics.ContentHolder;
import app.graphics.Entity;
import app.graphics.Painter;
import app.graphics.PainterHolder;
import app.graphics.TwoColorNode;
import app.render.RenderPipeline;
import app.render2.RenderUtil;
import app.render2.StyledNode;
import app.resource.ResourceBank;
import app.res.StringTable;
import app.touch.Touchable;
import app.ui.layout.BoundsLayout;
import app.ui.layout.FixedLayout;
import app.ui.layout.GridLayout;
import app.ui.layout.InsetLayout;
import app.ui.layout.RowLayout;
import app.ui.layout.ScrollableRowLayout;
import app.ui.node.Node;
import app.ui.node.NodeContainer;
import app.units.SoundChannel;
import app.util.Processor;
import gui.element.GridConfig;
import gui.element.ListenerGroup;
import gui.element.TextureRegion;
import ui.scene2.Animator;
import ui.scene2.ForwardingNode;
import ui.scene2.InteractiveNode;
import ui.scene2.LayoutNode;
import ui.scene2.OverlayNode;

public class Stage extends NodeContainer implements PainterHolder {

  protected Entity view;

  private Painter painter;

  private Touchable listener;

  private TypeRegistry styles;

  private NodeCache pool2;

  private final EntityList children = new EntityList(8, 8);

  private final EntityList hitBuffer = new EntityList(8, 16);

  private final SoundChannel resources;

  private final int cpuRatingId;

  private final int memoryRatingId;

  public Stage(GameContext context, Entity view) {
    super(context);
    setView(view);
    this.resources = context.getSoundChannel();
    this.cpuRatingId = context.getConfig().idOf("CPU_RATING");
    this.memoryRatingId = context.getConfig().idOf("MEMORY_RATING");
    addHandler(new SetupVisitor());
    configureStyles(getStyles());
  }

  // Assigns matrix, clip shape, listener and depth to each node added to the stage.
  class SetupVisitor extends Processor {

    public int process(Object o) {
      if (o instanceof SceneNode) {
        SceneNode node = (SceneNode) o;
        // Nodes of the ui.scene2.SceneNode kind keep their own matrix and shape; only the listener
        // and depth steps below apply to them.
        if (!(node instanceof ui.scene2.SceneNode)) {
          // A node with no matrix counts as kind -1, so it gets a new matrix unless its priority
          // is also -1.
          int type = (node.matrix == null) ? -1 : node.matrix.getKind();
          int value = getPriority(node);
          // The matrix is rebuilt only when its kind does not match; setWorldMatrix must follow
          // setMatrix because getSourceMask reads the node's matrix through getMatrix.
          if (type != value) {
            node.setMatrix(MatrixFactory.create(value));
            node.setWorldMatrix(getSourceMask(node));
          }
          if (node.shape == null) {
            node.setShape(createClip(node));
          }
        }
        if (listener != null) {
          node.addClipTargetIfAbsent(listener);
        }
        // -1 marks an unset depth, which getDefaultLayer fills; a depth that is already set is
        // kept.
        if (node.getDepth() == -1) {
          node.setDepth(getDefaultLayer(node));
        }
      }
      return 0;
    }

  }

  /**
   * Updates each layer in registration order with the event-bus bank and null keys, unlike
   * handleEvent, which passes on its own keys.
   */
  private void refreshChildren() {
    ResourceBank bank = getEventBus();
    int n = children.size();
    for (int i = 0; i < n; i++) {
      ((Layer) children.get(i)).update(bank, null);
    }
  }

  public void onBankChanged(ResourceBank bank) {
    super.onBankChanged(bank);
    int n = children.size();
    for (int i = 0; i < n; i++) {
      ((Layer) children.get(i)).onBankChanged(bank);
    }
  }

  protected void releaseResources() {
    super.releaseResources();
    refreshChildren();
    Node p = painter;
    if (p != null) {
      p.destroy();
      painter = null;
    }
  }

  public final Painter getPainter() {
    return painter;
  }

  public void handleEvent(ResourceBank bank, DrawList keys) {
    super.handleEvent(bank, keys);
    int n = children.size();
    for (int i = 0; i < n; i++) {
      Layer layer = (Layer) children.get(i);
      layer.update(bank, keys);
    }
  }

  protected final int addTiledSprite(int frameW, int frameH, String imageName, int max, int rows,
      int cols) {
    return addSpriteSheet(new int[] { frameW, frameH }, imageName, max, rows, cols);
  }

  protected int addSpriteSheet(int[] frameSize, String imageName, int dim1, int dim2, int dim3) {
    // dim1 / dim2 and dim1 / dim3 are integer divisions and throw ArithmeticException when dim2 or
    // dim3 is 0; for example, dim1 256, dim2 4 and dim3 8 give 64 and 32.
    GridConfig fullGrid = new GridConfig(0.0F, 0.0F, dim1 / dim2, dim1 / dim3, dim2, dim3, 0x24);
    GridConfig gridConfig = new GridConfig(fullGrid, dim1, dim1);
    // The region gets 0 and dim2 * dim3, which is 32 in that example; the group is then registered
    // as a layer and its index returned.
    TextureRegion textureRegion = new TextureRegion(gridConfig, fullGrid, 0, dim2 * dim3);
    return registerLayer(new ListenerGroup(frameSize, imageName, textureRegion));
  }

  /**
   * Adds a layer at most once, and registering it again returns its existing index.
   * collectLayersAt hit-tests later indices first.
   */
  public int registerLayer(Layer layer) {
    if (!children.contains(layer)) {
      children.add(layer);
    }
    return children.indexOf(layer, 0);
  }

  protected final int addLayer(int dim1, int dim2, String name) {
    return registerLayer(new Layer(dim1, dim2, 2, name));
  }

  public Behavior createBehavior(SceneNode clip, TwoColorNode parent, BehaviorSource source) {
    return new Behavior(clip, parent, source);
  }

  protected StyledNode createClip(SceneNode shape) {
    return SceneNode.createDefaultShape();
  }

  /**
   * Default spec for resolveNodeSpec, with clip, transform and fill all null, so buildNode adds
   * only the stats flags.
   */
  public NodeSpec createNodeSpec(int type, int shape) {
    return new NodeSpec(null, null);
  }

  protected Transform getSourceMask(SceneNode startClip) {
    Transform transform = startClip.getMatrix();
    return (transform == null) ? null : transform.copy(1);
  }

  /**
   * Builds one node per key, in key order, each through createNode and so with the default spec;
   * the list is sized to the key count.
   */
  public EntityList resolveNodes(DrawList keys) {
    int n = keys.size();
    EntityList result = new EntityList(n, 0);
    for (int i = 0; i < n; i++) {
      result.add(createNode(keys.getType(i), keys.getId(i)));
    }
    return result;
  }

  /**
   * Type 1 gives an Animator on the context timer, 2 an InteractiveNode, 3 and 4 a LayoutNode, 5
   * an OverlayNode and 6 a ForwardingNode; any other type gives a plain ui.scene2.SceneNode, so
   * the result is never null.
   */
  public ui.scene2.SceneNode createNodeOfType(int type) {
    switch (type) {
      case 1:
        return new Animator(this, type, getContext().getTimer());
      case 2:
        return new InteractiveNode(this, type);
      case 3:
      case 4:
        return new LayoutNode(this, type);
      case 5:
        return new OverlayNode(this, type);
      case 6:
        return new ForwardingNode(this, type);
    }
    return new ui.scene2.SceneNode(this, type);
  }

  protected NodeCache createPool() {
    return new NodeCache(this, hasFlags(1, 1), 16);
  }

  public SceneNode createNode(int type, int shape) {
    return createNodeWithSpec(type, shape, null);
  }

  /**
   * Passes stats 0, so nodes made here never get the flags that buildNode adds for the 1 bit of
   * stats.
   */
  public SceneNode createNodeWithSpec(int type, int shape, NodeSpec fill) {
    return buildNode(type, shape, fill, 0);
  }

  public MatrixStack createBrushState(int dim) {
    return new PooledMatrixStack(dim);
  }

  // Maps a node type id to a new node instance; unknown ids give null.
  protected Object createInstance(int index, int typeId, Object args) {
    SceneNode comp;
    switch (index) {
      // Index 10 hands typeId to createNodeOfType, which never returns null, so only indices
      // outside the listed cases give null.
      case 10:
        comp = createNodeOfType(typeId);
        break;
      case 11:
        comp = new GameObject(this);
        break;
      case 12:
        comp = new SceneNode(this, index, typeId);
        break;
      case 13:
        comp = new SceneNode(this, index, typeId);
        break;
      case 20:
        comp = new TiledNode(this, index, typeId);
        break;
      case 21:
        comp = new RenderedNode(this);
        break;
      case 23:
        comp = new ScrollableRowLayout(this);
        break;
      case 24:
        comp = new RowLayout(this);
        break;
      case 25:
        comp = new GridLayout(this);
        break;
      case 26:
        comp = new InsetLayout(this, index, typeId);
        break;
      case 27:
        comp = new BoundsLayout(this, index, typeId);
        break;
      case 28:
        comp = new FixedLayout(this, index, typeId);
        break;
      default:
        comp = null;
        break;
    }
    return comp;
  }

  /**
   * Destroys the pool and forgets it, so a later addToPool or getPool2 builds a new one through
   * createPool.
   */
  public void releasePool() {
    if (this.pool2 != null) {
      pool2.destroy();
      pool2 = null;
    }
  }

  public void renderDefault(ResourceBank bank) {
    handleEvent(bank, DrawList.EMPTY);
  }

  protected int getDefaultLayer(SceneNode child) {
    return child.getExtraDepth();
  }

  /**
   * Picks the matrix kind that SetupVisitor wants: 3 for type 10, and getDefaultPriority for any
   * other type.
   */
  protected int getPriority(SceneNode child) {
    int type = child.getType();
    if (type == 10) {
      return 3;
    }
    return getDefaultPriority();
  }

  public int getDefaultPriority() {
    return CompositeTransform.getFlagsConstant();
  }

  public final Entity getView() {
    return view;
  }

  /**
   * The y about which the cached meshes of 2-D elements (text, sprites, stroked layers) are
   * mirrored when their y-down layout goes to the renderer's y-up space: the stage origin, 0.
   */
  public float isFlipped() {
    return 0.0F;
  }

  public final RenderPipeline getGroupView() {
    Entity view = this.view;
    if (view instanceof RenderPipeline) {
      return (RenderPipeline) view;
    }
    return null;
  }

  public final SoundChannel getResources() {
    return resources;
  }

  /**
   * buildNode works on a copy made by NodeSpec.copy, which still shares the caller's fill array;
   * when no spec is given, createNodeSpec makes one.
   */
  protected NodeSpec resolveNodeSpec(int type, int id, NodeSpec fill) {
    if (fill == null) {
      fill = createNodeSpec(type, id);
    } else {
      fill = (NodeSpec) fill.copy();
    }
    return fill;
  }

  public SceneNode buildNode(int type, int id, NodeSpec fill, int stats) {
    NodeSpec spec = resolveNodeSpec(type, id, fill);
    SceneNode node = (SceneNode) createObjectWith(type, id, spec);
    // With a null spec the node is returned as built, with no clip, fill, bounds or flags applied.
    if (spec != null) {
      if (spec.clip != null) {
        Transform t = node.prepareMatrix();
        t.applyTransform(spec.clip);
      }
      AttributeArray buffer = spec.getFill();
      if (buffer != null) {
        node.registerBuffer(buffer);
      }
      Shape domain = spec.getTransform();
      // Only a valid shape is applied: a BoundingBox becomes the node's bounds, and any other
      // shape is cast to Rectangle and pushed by RenderUtil, so a shape that is not a Rectangle
      // throws ClassCastException.
      if (domain != null && domain.isValid()) {
        if (domain instanceof BoundingBox) {
          node.reset();
          BoundingBox range = (BoundingBox) domain;
          node.setShape(range);
          if (!node.getShape().sameBounds(range)) {
            // Scale the content so that it fills the requested bounds.
            if (node instanceof ContentHolder) {
              SceneNode child = ((ContentHolder) node).getChild();
              BoundingBox clip = child.getShape();
              Transform m = child.prepareMatrix();
              // Each factor is the requested extent over the child's extent, so a range 200 wide
              // over a child 50 wide scales x by 4.
              m.scaleBy(1, range.extentX() / clip.extentX(), range.extentY() / clip.extentY(),
                  range.extentZ() / clip.extentZ());
              child.markDirty();
            }
            node.reset();
          }
        } else {
          RenderUtil.pushTransform(node, (Rectangle) domain);
        }
      }
      // Only the 1 bit of stats is read: stats 3 adds flags 196608, and stats 2 adds none.
      if ((stats & 1) != 0) {
        node.addFlags(196608);
      }
    }
    return node;
  }

  public final StringTable getStrings() {
    return getContext().getStringTable();
  }

  /**
   * collectLayersAt fills the buffer from last-registered to first, so getLast gives the hit layer
   * with the lowest index; with layers A, B and C all hit, the buffer is C, B, A and A is
   * returned.
   */
  public final Layer findTopLayer(int arg, int arg2) {
    hitBuffer.clear();
    collectLayersAt(arg, arg2, hitBuffer);
    if (hitBuffer.size() > 0) {
      return (Layer) hitBuffer.getLast();
    }
    return null;
  }

  /**
   * Tests layers from last registered to first with hitTest(x, y, true); a null results list is
   * created only on the first hit, so null comes back when nothing is hit.
   */
  protected final EntityList collectLayersAt(int x, int y, EntityList results) {
    for (int i = children.size() - 1; i >= 0; i--) {
      Layer layer = (Layer) children.get(i);
      if (layer.hitTest(x, y, true)) {
        if (results == null) {
          results = new EntityList(4, 8);
        }
        results.add(layer);
      }
    }
    return results;
  }

  /**
   * Returns the first HitNode in the buffer, which is the highest-index hit layer of that kind, or
   * null.
   */
  public final HitNode findHitNodeAt(int arg, int arg2) {
    hitBuffer.clear();
    collectLayersAt(arg, arg2, hitBuffer);
    int n = hitBuffer.size();
    for (int i = 0; i < n; i++) {
      Object ob = hitBuffer.get(i);
      if (ob instanceof HitNode) {
        return (HitNode) ob;
      }
    }
    return null;
  }

  /**
   * Runs the same scan as findHitNodeAt, looking for a ListenerGroup instead.
   */
  public final ListenerGroup findLayout(int x0, int y0) {
    hitBuffer.clear();
    collectLayersAt(x0, y0, hitBuffer);
    int n = hitBuffer.size();
    for (int i = 0; i < n; i++) {
      Object ob = hitBuffer.get(i);
      if (ob instanceof ListenerGroup) {
        return (ListenerGroup) ob;
      }
    }
    return null;
  }

  public final TextureRegion findFrameAt(int x, int y) {
    return findFrameAtIndex(x, y, 0);
  }

  public final TextureRegion findFrameAtIndex(int arg1, int arg2, int index) {
    ListenerGroup anim = findLayout(arg1, arg2);
    if (anim != null) {
      TextureRegion frame = anim.getListener(index);
      if (frame != null) {
        return frame;
      }
    }
    return null;
  }

  public final TypeRegistry getStyles() {
    if (styles == null) {
      styles = new TypeRegistry();
    }
    return styles;
  }

  protected void configureStyles(TypeRegistry styles) {
    styles.put(10, DirtyFlags.DEFAULT);
  }

  protected void onPrepare() {}

  /**
   * Goes through getPool2, so the first call builds the pool; while that pool is being destroyed,
   * the node is destroyed instead of kept.
   */
  public void addToPool(SceneNode node) {
    getPool2().add(node);
  }

  protected final NodeCache getPool2() {
    if (pool2 == null) {
      pool2 = createPool();
    }
    return pool2;
  }

  protected void setPainter(Painter painter) {
    this.painter = painter;
  }

  protected void setView(Entity view) {
    this.view = view;
  }

  /**
   * Unlike buildNode, this uses createObject with no spec, then sizes the child list from rows,
   * cols and the mode that initialCapacity derives from rows and rowMajor.
   */
  public final SceneNode createSizedNode(int type, int shape, int rows, int cols, boolean rowMajor) {
    SceneNode node = (SceneNode) createObject(type, shape);
    int listMode = SceneNode.initialCapacity(rows, rowMajor);
    node.initChildList(rows, cols, listMode);
    return node;
  }

  public final SceneNode createNodeOfSize(int rows, int cols, boolean rowMajor) {
    return createSizedNode(13, 0, rows, cols, rowMajor);
  }

  public final SceneNode createSquareNode(int span, boolean rowMajor) {
    return createNodeOfSize(span, span, rowMajor);
  }

  /**
   * Chains down to createSizedNode: createNodeOfKind(4) becomes createSquareNode(4, false), then
   * createNodeOfSize(4, 4, false), and finally createSizedNode(13, 0, 4, 4, false).
   */
  public final SceneNode createNodeOfKind(int shape) {
    return createSquareNode(shape, false);
  }

}
