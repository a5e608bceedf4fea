/*
 * Scene node that renders its subtree through a camera target, with support for per-eye stereo
 * passes. renderNode picks the target and entity list, prepares the view matrix for each eye, sets
 * the stereo state and then calls the base pass. The base pass calls back into prepareShape,
 * clipToBorder and applyColorMask, which read the drawTarget, currentMatrix, stereoType and
 * viewIndex fields set just before. The constructor creates the group element and a one-slot mesh
 * batch, and onDestroy destroys the batch.
 */
package app.render;

import app.geom.BaseTransform;
import app.geom.Matrix4;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.geometry.FrustumShape;
import app.geometry.Ray3D;
import app.geometry.Rect2D;
import app.geometry.Shape3D;
import app.geometry.Sphere3D;
import app.graphics.DrawContext;
import app.graphics.Layer;
import app.graphics.RenderNodeBase;
import app.render2.StyledNode;
import app.scene3.SceneNode;
import app.vecmath.Vector3;

import app.collection.EntityList;

public class RenderElement extends RenderNodeBase {
    private final ParentElement element;
    private BoundingBox clipRegion = new BoundingBox();
    private Camera drawTarget;
    private BaseTransform currentMatrix = null;
    private final Rect2D viewRect = new Rect2D(), scratchRect = new Rect2D();
    private final BaseTransform matBuffer = new Matrix4();
    private final FrustumShape overlayShape = new FrustumShape();

    private MorphMesh batch;
    private EntityList activeList;
    private EntityList cachedList;
    private SceneNode sourceNode;

    private final SurfaceRenderer settings;
    private Camera target;
    private int stereoType;
    private int viewIndex;
    private ProjectionModel projection;

    protected RenderElement(RenderPipeline owner) {
        super(owner);

        settings = owner.getRenderer();
        // Type 412 gives a ParentElement, which prepareShape renders on each pass.
        element = (ParentElement) owner.createSimpleObject(412);
        owner.registerBuffer(element);
        ParentElement attrs = owner.createBuffer(1);
        owner.registerBuffer(attrs);

        batch = owner.createMesh(1);
        batch.setAttributeSet(0, attrs);
        batch.setIntParam(6, -1);
        setProjection(new ProjectionModel(settings.getTextureCache()));

        // Bit 32 makes prepareShape return a frustum shape instead of null.
        setFlags(48);
    }

    /**
     * Bit 4 is cleared unless the target passes testFlag(7, 64), and bit 8 is cleared unless it
     * passes testFlag(7, 128).
     */
    private int maskFlags(Camera target, int flags) {
        if (!target.testFlag(7, 64)) {
            flags &= ~4;
        }
        if (!target.testFlag(7, 128)) {
            flags &= ~8;
        }
        return flags;
    }

    /**
     * Eye 2 means no split. With eye 0 or 1, a dual target is replaced by child 0 or child 1, and
     * that child's matrix is merged on top. The base transform is read from the original target
     * before the swap.
     */
    private Camera prepareTarget(Renderer3D renderer, Camera target, int eye, Transform matrix, int flags) {
        BaseTransform baseTransform = getMatrix(target);
        Camera leaf = null;

        if (eye != 2 && target instanceof DualSpriteNode) {
            target = ((DualSpriteNode) target).getChild(eye == 0 ? 0 : 1);
            leaf = target;
        }

        mergeMatrix(renderer, baseTransform, leaf, matrix, flags);
        return target;
    }

    /**
     * An override, when present, supplies the matrix in place of the target's own.
     */
    private static BaseTransform getMatrix(Camera target) {
        return (BaseTransform) (target.getOverride() != null ? target.getOverrideMatrix() : target.getMatrix());
    }

    /**
     * Without a base transform the matrix takes the leaf's matrix, or is reset when there is no
     * leaf. Otherwise only bits 4 and 8 of flags count. With both set, the renderer scratch buffer
     * is applied directly. With one set, a copy in child 1 is marked dirty (bit 4) or cleared (bit
     * 8), applied if not identity, and the buffer gets flag 1.
     */
    private void mergeMatrix(Renderer3D renderer, Transform baseTransform, Camera leaf, Transform matrix, int flags) {
        if (baseTransform == null) {
            if (leaf != null) {
                matrix.applyTransform(leaf.getMatrix());
            } else {
                matrix.reset();
            }
            return;
        }

        matrix.applyTransform(baseTransform);
        flags &= 12;
        if (flags != 0) {
            Transform transform = renderer.getScratchBuffer();
            if (transform != null && !transform.isIdentity()) {
                if (flags == 12) {
                    matrix.applyAnimation(0, transform);
                } else {
                    Transform scratch = transform.getChild(1);
                    scratch.applyTransform(transform);
                    if (flags == 4) {
                        scratch.markDirty();
                    } else if (flags == 8) {
                        scratch.clearArray();
                    }
                    if (!scratch.isIdentity()) {
                        matrix.applyAnimation(0, scratch);
                    }
                    transform.setFlag(1);
                }
            }
        }
        if (leaf != null) {
            matrix.applyAnimation(0, leaf.getMatrix());
        }
    }

    @Override
    public void computePickRay(float x, float y, Ray3D ray) {
        // Without a target the ray starts at the origin and points down negative Z.
        if (target == null) {
            ray.setOrigin(Vector3.ZERO);
            ray.setDirection(Vector3.NEG_UNIT_Z);
        } else {
            x = transformX(x);
            y = transformY(y);
            target.computePickRay(x, y, getMatrix(target), ray);
        }
    }

    @Override
    protected void renderWithFlags(DrawContext context, int flags) {
        // The second eye keeps only bit 2 unless stereo type is 3. If nothing is left, the node is
        // not drawn.
        if (viewIndex == 1 && stereoType != 3) {
            flags &= 2;
        }
        if (flags != 0) {
            super.renderWithFlags(context, flags);
        }
    }

    @Override
    public void renderNode(DrawContext context, SceneNode parent, int seq, int flags) {
        Renderer3D renderer = (Renderer3D) context;
        renderer.setColorWriteMask(true, true, true);
        renderer.refreshCurrent();

        if (target == null) {
            target = renderer.getTarget(0);
        }

        // A cached list set earlier takes priority. Otherwise a SortGroup parent supplies its
        // queue, and any other parent gets a one-entry list that is built once and cached.
        if (cachedList == null) {
            if (parent instanceof SortGroup) {
                activeList = ((SortGroup) parent).getQueue();
                sourceNode = parent;
            } else {
                Transform2D entity = (Transform2D) settings.getPipeline().createSimpleObject(403);
                entity.setOrder(1);
                entity.prepareMatrix().setColor(0.78539819f, 1f, 1f, -1f);
                cachedList = new EntityList(1);
                cachedList.add(entity);
                activeList = cachedList;
                sourceNode = null;
            }
        } else {
            activeList = cachedList;
            sourceNode = null;
        }

        Camera target = this.target;
        int surfaceState = renderer.getCurrentSurface().getState();
        boolean mono = (surfaceState == 4 || Layer.isAlphaFormat(surfaceState));

        // A dual target is drawn once per eye; otherwise a single pass is made.
        if (target instanceof DualSpriteNode && (mono || settings.getTextureCache().isTilted())) {
            // With surface state 3, only the eye matching the state count is drawn. Count 0 draws
            // eye 0 and then returns. Count 1 skips eye 0 and draws eye 1 in the final call. In
            // every other state both eyes are drawn, eye 0 here and eye 1 below.
            if (surfaceState != 3 || settings.getStateCount() == 0) {
                drawTarget = prepareTarget(renderer, target, 0, matBuffer, flags);
                currentMatrix = matBuffer;
                setStereoState(surfaceState, 0);
                super.renderNode(context, parent, seq, flags);
            }
            if (surfaceState != 3 || settings.getStateCount() == 1) {
                drawTarget = prepareTarget(renderer, target, 1, matBuffer, flags);
                currentMatrix = matBuffer;
                setStereoState(surfaceState, 1);
            } else {
                return;
            }
        } else {
            // A single target, or a dual one with neither condition met, is drawn once unsplit
            // with stereo state (0, 2).
            drawTarget = prepareTarget(renderer, target, 2, matBuffer, flags);
            currentMatrix = matBuffer;
            setStereoState(0, 2);
        }

        super.renderNode(context, parent, seq, flags);
    }

    @Override
    public int computeFlags(boolean include) {
        int flags = super.computeFlags(include);
        Camera target = getTarget();
        if (target != null) {
            flags = maskFlags(target, flags);
        }
        return flags;
    }

    @Override
    protected Shape3D clipToBorder(SceneNode child, Transform matrix, Shape3D entry) {
        // skipBorderCheck is inherited and defers to the base clipping.
        if (skipBorderCheck) {
            return super.clipToBorder(child, matrix, entry);
        }
        // A child with no style is always kept. A style with no border sphere culls the child, and
        // so does containment type 0.
        StyledNode style = child.getShape2();
        if (style == null) {
            return entry;
        }
        Sphere3D sphere = style.getBorder();
        if (sphere == null) {
            return null;
        }
        int type = entry.getContainmentType(sphere.centerX, sphere.centerY, sphere.centerZ, sphere.radius);
        return type != 0 ? entry : null;
    }

    @Override
    protected Shape3D prepareShape(DrawContext context, SceneNode parent, int seq) {
        Renderer3D renderer = (Renderer3D) context;
        element.render(renderer, seq);

        renderer.bindTargetWith(drawTarget, currentMatrix);
        renderer.buildFrom(activeList, sourceNode);
        renderer.renderAll();

        Shape3D shape = null;
        Rect2D viewport = computeViewRect(stereoType, viewIndex);
        renderer.setViewportForTarget(viewport.left, viewport.top, viewport.width, viewport.height);

        if (hasFlag(64)) {
            clipRegion.setBounds(viewport.left, viewport.top, -drawTarget.getSpread(), viewport.left + viewport.width, viewport.top + viewport.height, -drawTarget.getDepth2());
            shape = clipRegion;
        } else if (hasFlag(32)) {
            overlayShape.assign(drawTarget.getCachedTransform());
            overlayShape.applyTransform(renderer.getColorBuffer());
            shape = overlayShape;
        }

        return shape;
    }

    @Override
    protected void applyColorMask(DrawContext context) {
        super.applyColorMask(context);
        Renderer3D renderer = (Renderer3D) context;
        // Stereo type 1 writes only red for eye 0 and only green and blue for eye 1. Every other
        // type writes all three.
        if (stereoType == 1) {
            if (viewIndex == 0) {
                renderer.setColorWriteMask(true, false, false);
            } else {
                renderer.setColorWriteMask(false, true, true);
            }
        } else {
            renderer.setColorWriteMask(true, true, true);
        }
    }

    public final Camera getTarget() {
        return target;
    }

    /**
     * Type 2 doubles the base width before splitting. The result lives in a shared field that the
     * next call overwrites.
     */
    protected final Rect2D computeViewRect(int type, int index) {
        scratchRect.set(getBaseRect());
        if (type == 2) {
            scratchRect.width *= 2;
        }
        StereoUtil.splitViewport(scratchRect, viewRect, type, index);
        return viewRect;
    }

    protected final Rect2D computeStereoRect() {
        // Reads the stereo type from the config key and uses view 0.
        return computeViewRect(getSettings().getConfig().getInt("stereo3DType"), 0);
    }

    public final SurfaceRenderer getSettings() {
        return settings;
    }

    public final ProjectionModel getProjection() {
        return projection;
    }

    protected void applyViewport(Camera target, float x, float y, float width, float height) {
        // The values go to the frustum with y and x swapped in that order. A dual target also gets
        // its gap from the projection's scale at y and its offset from the projection range.
        target.setOffsetFrustum(y, x, width, height);
        if (target instanceof DualSpriteNode) {
            DualSpriteNode dual = (DualSpriteNode) target;
            ProjectionModel settings = getProjection();
            dual.setGap(settings.scaleForAngle(y));
            dual.setOffset(settings.getRange());
        }
    }

    public void setTarget(Camera target) {
        this.target = target;
    }

    public void setCachedList(EntityList list) {
        this.cachedList = list;
    }

    protected void setStereoState(int stereo, int mode) {
        this.stereoType = stereo;
        this.viewIndex = mode;
    }

    public void setProjection(ProjectionModel projection) {
        this.projection = projection;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        batch.destroy();
    }
}
