/*
 * Draws particle-system particles as view-facing textured quads through a QuadBatch. The
 * constructor creates the batch, builds and registers the renderable element, and configures the
 * batch from the first emitter's model. allocate sizes the batch and, when there is a single
 * one-frame model, sets the texture rectangle once. renderTo takes the view's right and up axes
 * and can turn them by the accumulated system rotation and by per-particle angles. It then writes
 * one quad, plus colors, per live particle and draws the batch. The temporary vectors and matrix
 * are static, so every instance shares them.
 */
package app.particles;

import app.geometry.BoundingBox;
import app.geom.BaseTransform;
import app.geom.Matrix4;
import app.geom.Transform;
import app.graphics.DrawContext;
import app.graphics.NodeRenderer;
import app.graphics.Pixels;
import app.graphics.ViewContext;
import app.render.ElementBase;
import app.render.ElementHolder;
import app.render.ParentElement;
import app.render.QuadBatch;
import app.render.Renderer3D;
import app.render.RenderPipeline;
import app.scene3.SceneNode;
import app.vecmath.Vector3;
import gui.element.Texture;
import gui.element.TextureData;
import gui.element.TextureRegion;

public abstract class TexturedParticleSystem extends ParticleSystem implements NodeRenderer, ElementHolder {
    /**
     * Scratch vectors for renderTo, shared by all instances.
     */
    private static final Vector3 tempVecA = new Vector3();
    private static final Vector3 tempVecB = new Vector3();
    private static final Vector3 tempVecC = new Vector3();
    private static final Vector3 tempVecD = new Vector3();
    private static final Vector3 tempVecE = new Vector3();
    /**
     * Rotation matrix reused by rotateAxes.
     */
    private static final BaseTransform tempMatrix = new Matrix4();
    private boolean randomSign;
    /**
     * Accumulated system rotation in radians, advanced in onStatusChanged.
     */
    private float rotation;
    private float rotationSpeed;
    /**
     * Bounds for random per-particle rotation speeds, both ±2π.
     */
    private float minAngle = -6.2831855f;
    private float maxAngle = 6.2831855f;
    private final ModelEmitter[] emitters2;
    private final Texture shape2;
    private QuadBatch batch;

    protected TexturedParticleSystem(ViewContext context, int type, int label, int dummy, int flags, ModelEmitter[] emitters, Texture texture, int color1, int color2) {
        // Rotation mode 3, with one random angle per particle, is used when flags bit 4 is set;
        // otherwise mode -1 keeps no angles.
        super(context, type, label, dummy, flags, emitters, (flags & 4) == 0 ? -1 : 3, color1, color2);
        this.emitters2 = emitters;
        this.shape2 = texture;
        RenderPipeline pipeline = context.getPipeline();
        // Mask bit 128 selects scene visibility 80 instead of 16, and the colors flag adds 8.
        int sceneVisibility = (dummy & 128) != 0 ? 80 : 16;
        if (hasFlag(6, 128)) {
            sceneVisibility |= 8;
        }
        batch = pipeline.createUniformSet(sceneVisibility);
        // Several emitters or a multi-frame model set flag group 3 bit 128. allocate then skips
        // the fixed texture rectangle, and renderTo picks frames per particle.
        if (getEmitterCount() > 1 || getEmitterParticleCount(0) > 1) {
            setFlag(3, 128);
        }
        // createRenderable is overridable and runs here, before any subclass field is assigned.
        ParentElement element = createRenderable(pipeline);
        pipeline.registerBuffer(element);
        batch.setGroup(element);
        // The batch format comes from the first emitter's model, so the emitters array must not be
        // empty.
        TextureRegion region = emitters[0].getModel();
        batch.configure(texture, region.getData().getFormat());
    }

    /**
     * Puts both axes in the XY plane, turned by the angle; for example, angle 0 gives (1,0,0) and
     * (0,1,0).
     */
    protected static void setPlanarAxes(float deltaX, Vector3 vector1, Vector3 vector2) {
        float cos = (float) Math.cos(deltaX);
        float sin = (float) Math.sin(deltaX);
        vector1.x = cos;
        vector1.y = sin;
        vector1.z = 0.0f;
        vector2.x = -sin;
        vector2.y = cos;
        vector2.z = 0.0f;
    }

    /**
     * Combines the renderer's secondary buffer with its first child matrix and the node transform,
     * reads the view axes from the result, then sets flag 0 on the buffer.
     */
    protected static void computeViewAxes(Renderer3D drawContext, Transform transform, Vector3 axisX, Vector3 axisY) {
        Transform buffer = drawContext.getSecondaryBuffer();
        Matrix4 matrix = (Matrix4) buffer.getChild(0);
        matrix.applyTransform(buffer);
        matrix.applyAnimation(0, transform);
        extractAxes(matrix, axisX, axisY);
        buffer.setFlag(0);
    }

    protected static void extractAxes(Matrix4 matrix, Vector3 axisX, Vector3 axisY) {
        matrix.getAxes(axisX, axisY, null, 1, true);
    }

    /**
     * Turns vector1 and vector2 in place about the vector3 axis by the given angle.
     */
    protected static void rotateAxes(float deltaX, Vector3 vector1, Vector3 vector2, Vector3 vector3) {
        BaseTransform rotator = tempMatrix;
        rotator.setRotation(deltaX, vector3.x, vector3.y, vector3.z);
        rotator.transformVector(vector1, 0);
        rotator.transformVector(vector2, 0);
    }

    @Override
    public final ElementBase getElement() {
        return batch;
    }

    @Override
    protected void drawParticles(BoundingBox box) {
        // Each live particle extends the box by ±size in x and y, and only by its own position in
        // z.
        int[] lifetimes = getLifetimes();
        float[] positions = getPositions();
        float[] sizes = getSizes();
        int liveCount = getLiveCount();
        int found = 0;
        int posIdx = 0;
        for (int i = 0; found < liveCount; ++i) {
            if (lifetimes[i] != Integer.MIN_VALUE) {
                float x = positions[posIdx++];
                float y = positions[posIdx++];
                float z = positions[posIdx++];
                float size = sizes[i];
                box.includeBounds(x - size, y - size, z, x + size, y + size, z);
                found++;
            } else {
                posIdx += 3;
            }
        }
    }

    @Override
    public boolean acceptsChild(SceneNode sceneObject) {
        Object obj;
        // Accepts only ElementHolder children that ElementBase reports as compatible with this
        // system.
        if (!super.acceptsChild(sceneObject)) {
            return false;
        }
        if (sceneObject instanceof ElementHolder) {
            obj = (ElementHolder) sceneObject;
            if (!ElementBase.areCompatible(this, (ElementHolder) obj)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void initRotationSpeeds() {
        randomizeRotationSpeeds(minAngle, maxAngle, randomSign);
    }

    @Override
    public void allocate(int numParticles) {
        super.allocate(numParticles);
        // Batch capacity equals the particle count.
        batch.setHandle(numParticles);
        TextureRegion textureRegion = null;
        TextureData textureData = null;
        if (!hasFlag(3, 128)) {
            // With a single one-frame model, the texture rectangle is fixed once here.
            textureRegion = getEmitterModel(0);
            textureData = textureRegion.getData();
            int frame = textureRegion.getFrame();
            batch.setTextureRect(textureData.getU(frame), textureData.getV(frame), textureData.width, textureData.height, 0);
        }
        if (hasFlag(6, 128)) {
            int color = getColor(0);
            batch.fillColorsForHandle(color);
        }
    }

    protected ParentElement createRenderable(RenderPipeline pipeline) {
        return (ParentElement) pipeline.createElement(412);
    }

    @Override
    public void initialize() {
        super.initialize();
        // onPrepare2 runs only when short values were allocated, which is flag group 6 bit 512.
        if (getShortValues() != null) {
            onPrepare2();
        }
    }

    protected final Texture getImage() {
        return shape2;
    }

    public final TextureRegion getEmitterModel(int index) {
        return emitters2[index].getModel();
    }

    protected void onPrepare2() {
    }

    public void setRotationSpeed(float speed) {
        rotationSpeed = speed;
    }

    @Override
    public void renderTo(DrawContext context, Transform transform, int dummy) {
        Renderer3D renderer3D = (Renderer3D) context;
        int[] lifetimes = getLifetimes();
        float[] positions = getPositions();
        float[] angles = getAngles();
        float[] sizes = getSizes();
        byte[] colors = getColors();
        Vector3 tempVector1 = tempVecA;
        Vector3 tempVector2 = tempVecB;
        Vector3 tempVector3 = tempVecC;
        Vector3 tempVector4 = tempVecD;
        Vector3 tempVector5 = tempVecE;
        computeViewAxes(renderer3D, transform, tempVector1, tempVector2);
        boolean planar = false;
        // The third axis is needed only when rotating. planar holds when both axes lie close to
        // the XY plane (|z| < 0.05). In that case, per-particle angles use direct cos/sin axes
        // instead of a matrix rotation.
        if (rotation != 0.0f || angles != null) {
            tempVector3.setCross(tempVector1, tempVector2);
            if (rotation != 0.0f) {
                rotateAxes(rotation, tempVector1, tempVector2, tempVector3);
            }
            planar = Math.abs(tempVector2.z) < 0.05f && Math.abs(tempVector1.z) < 0.05f;
        }
        // Unrotated particles use the shared view axes.
        tempVector4.copyFrom(tempVector1);
        tempVector5.copyFrom(tempVector2);
        boolean premultiply = ParticleSystem.alphaPremultiply;
        int liveCount = getLiveCount();
        int angleStride = getRotationComponents();
        byte[] textureIndices = getTextureIndices();
        short[] shortValues = getShortValues();
        byte[] flags = getFlags();
        TextureData textureData = emitters2[0].getModel().getData();
        boolean perParticleFrame = false;
        float aspect = 0.0f;
        // Per-particle frames are used with several emitters, a multi-frame model, or flag group 3
        // bit 128. Otherwise a single aspect ratio sets the quad height to size * aspect.
        if (emitters2.length > 1 || textureData.frameCount != 1 || hasFlag(3, 128)) {
            perParticleFrame = true;
        } else {
            aspect = textureData.getAspectRatio();
        }
        batch.resetBuffers();
        int posIdx = 0;
        int colorIdx = 0;
        int angleIdx = 0;
        int slot = 0;
        int found = 0;
        // s and b stay 0 when their arrays are not allocated.
        short s = 0;
        byte b = 0;
        while (found < liveCount) {
            if (lifetimes[slot] != Integer.MIN_VALUE) {
                if (angles != null) {
                    if (planar) {
                        setPlanarAxes(angles[angleIdx], tempVector4, tempVector5);
                    } else {
                        tempVector4.copyFrom(tempVector1);
                        tempVector5.copyFrom(tempVector2);
                        rotateAxes(angles[angleIdx], tempVector4, tempVector5, tempVector3);
                    }
                }
                float size = sizes[slot];
                float px = positions[posIdx++];
                float py = positions[posIdx++];
                float pz = positions[posIdx++];
                if (perParticleFrame) {
                    if (textureIndices != null) {
                        textureData = emitters2[(int) textureIndices[slot]].getModel().getData();
                    }
                    if (shortValues != null) {
                        s = shortValues[slot];
                    }
                    if (flags != null) {
                        b = flags[slot];
                    }
                    // Scale is size * 2 / texture width; for example, size 8 and width 32 give
                    // 0.5.
                    batch.emitSegment(px, py, pz, tempVector4, tempVector5, textureData, s, b, size * 2.0f / textureData.width);
                } else {
                    batch.emitCorners(px, py, pz, size, size * aspect, tempVector4, tempVector5);
                }
                if (colors != null) {
                    // Premultiplies into the shared scratch buffer, so the stored colors keep
                    // straight alpha.
                    if (premultiply) {
                        Pixels.premultiplyBytes(colors, colorIdx, scratchColor, 0, 1);
                        batch.writeVertexColors(scratchColor, 0);
                    } else {
                        batch.writeVertexColors(colors, colorIdx);
                    }
                }
                // The color and angle indices move on for live and free slots alike, keeping each
                // at slot times its stride.
                colorIdx += colorSize;
                found++;
            } else {
                colorIdx += colorSize;
                posIdx += 3;
            }
            angleIdx += angleStride;
            slot++;
        }
        renderer3D.setColorMode(getCombinedColor());
        batch.drawBatch(renderer3D, transform, dummy);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        batch.destroy();
    }

    @Override
    protected void onStatusChanged(int i) {
        // Advances the system rotation before the base step; for example, 0.5 rad/s over 100 ms
        // adds 0.05.
        rotation += rotationSpeed * (float) i / 1000.0f;
        super.onStatusChanged(i);
    }
}
