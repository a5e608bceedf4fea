/*
 * A scene node wrapping a single Camera child at index 0, which moves itself by offsets taken from
 * that camera's axes. applyRotation turns three angle amounts into a displacement along the
 * camera's X, Y and Z axes, and applyQueuedRotation and applyPosition feed it. queueTranslation
 * uses the GameObject settings to decide whether a move happens now, waits for onPrepare, or is
 * dropped. Vector3 temporaries come from a pool, and each method releases every vector it obtains
 * before returning.
 */
package app.render;

import app.geom.Matrix4;
import app.geom.Transform;
import app.geometry.FrustumShape;
import app.geometry.Rectangle;
import app.geometry.Shape;
import app.scene3.GameObject;
import app.scene3.SceneNode;
import app.scene3.Stage;
import app.vecmath.Vector3;

public class RotatedNode extends SceneNode {
    private static final int[] indices = new int[]{0, 1, 2, 3};
    /**
     * Collects moves from queueTranslation; onPrepare applies the total and then zeroes it.
     */
    private Vector3 pendingTranslation = new Vector3();
    private final GameObject settings;

    public RotatedNode(RotatedNode copy) {
        super(copy);
        this.settings = copy.settings;
    }

    public RotatedNode(Stage host, int type, int flags, GameObject config) {
        super(host, type, flags);
        this.settings = config;
        this.setLayer(1, false);
    }

    public static RotatedNode asRotatedNode(Camera camera) {
        SceneNode parent = camera.getParent3();
        return parent instanceof RotatedNode ? (RotatedNode)parent : null;
    }

    public Shape createAction(Rectangle rect) {
        Camera child = this.getDrawable();
        FrustumShape action = FrustumShape.obtain();
        child.writeCachedTransform(action);
        action.clipToRect(rect);
        action.transform(child.getTransform());
        return action;
    }

    public void applyRotation(float angleX, float angleY, float angleZ, Vector3 out, int baseIndex, boolean isInitialCall) {
        Matrix4 mat = (Matrix4)this.getDrawable().getTransform();
        Vector3 rotX = null;
        Vector3 rotY = null;
        Vector3 rotZ = null;
        if (angleX != 0.0F) {
            rotX = Vector3.obtain();
        }

        if (angleY != 0.0F) {
            rotY = Vector3.obtain();
        }

        if (angleZ != 0.0F) {
            rotZ = Vector3.obtain();
        }

        // Only axes with a nonzero angle get a vector, and null is passed for the others.
        mat.getAxes(rotX, rotY, rotZ, 0, true);
        // baseIndex 0 starts from zero, giving a pure displacement. Any other value starts from
        // the camera's current translation, as applyPosition does by passing 1.
        if (baseIndex == 0) {
            out.setZero();
        } else {
            mat.getTranslationVec(out);
        }

        // Z is subtracted while X and Y are added. Releases run Z, Y, X, the reverse of the order
        // the vectors were obtained in. Example: angles (1, 0, 2) give X axis*1 - Z axis*2.
        if (rotZ != null) {
            out.addScaled(rotZ, -angleZ);
            Vector3.releaseOne();
        }

        if (rotY != null) {
            out.addScaled(rotY, angleY);
            Vector3.releaseOne();
        }

        if (rotX != null) {
            out.addScaled(rotX, angleX);
            Vector3.releaseOne();
        }
    }

    public void applyPosition(Vector3 input, Vector3 output) {
        Camera pivot = this.getDrawable();
        // getBaseOffset is 0 here, so phi is the rotation unless a subclass overrides it. The
        // input is centered by subtracting 0.5, and y is negated; for example, (0.75, 0.25)
        // becomes 0.25 and 0.25.
        float phi = this.getRotation() - this.getBaseOffset();
        float xAngle = pivot.projectX(input.x - 0.5F, phi);
        float yAngle = pivot.projectY(-(input.y - 0.5F), phi);
        this.applyRotation(xAngle, yAngle, phi, output, 1, false);
    }

    public final Camera getDrawable() {
        return (Camera)this.getChildAt(0);
    }

    public float getRotation() {
        return this.getRotationTo(this);
    }

    public float getRotationTo(SceneNode target) {
        Matrix4 currentMat = (Matrix4)this.getDrawable().getTransform();
        Vector3 front = Vector3.obtain();
        // Projects the target's translation onto the camera's Z axis. For the node itself the
        // camera's own matrix is used; for example, a translation (0, 0, 5) with front (0, 0, 1)
        // gives 5.
        currentMat.getAxes(null, null, front, 0, true);
        Transform targetTrans = (Transform)(target != this ? target.getMatrix() : currentMat);
        Vector3 delta = Vector3.obtain();
        targetTrans.getTranslationVec(delta);
        float result = delta.dotWith(front);
        Vector3.release(2);
        return result;
    }

    public float getChildWidth() {
        return this.getDrawable().getSpread();
    }

    public float getChildHeight() {
        return this.getDrawable().getDepth2();
    }

    public float getAdjustedHeight() {
        return this.getChildHeight() - this.getBaseOffset();
    }

    public float getBaseOffset() {
        return 0.0F;
    }

    protected void pushTransform(Vector3 offset) {
        this.prepareMatrix().setTranslationVec(offset);
    }

    public void rotateAround(Vector3 axle, float angle) {
        Vector3 perp = Vector3.UNIT_Y;
        // An axle of ±Y would be parallel to the default second vector, so -Z is used for
        // setTwoVecs instead.
        if (Vector3.NEG_UNIT_Y.equals(axle) || perp.equals(axle)) {
            perp = Vector3.NEG_UNIT_Z;
        }

        Vector3 center = Vector3.obtainCopy(axle);
        Transform mat = this.getMatrix();
        // The translation is the axle scaled by -angle; for example, axle (1, 0, 0) with angle 2
        // gives (-2, 0, 0). It goes on getMatrix, while the orientation goes on prepareMatrix.
        center.scale(-angle);
        mat.setTranslationVec(center);
        Transform spinner = this.prepareMatrix();
        spinner.setTwoVecs(axle, perp);
        Vector3.releaseOne();
    }

    protected void applyLocalOffset(Vector3 offset) {
        Vector3 temp = Vector3.obtain();
        temp.copyFrom(offset);
        // adjustOffset is an empty hook here, so the offset passes through unchanged unless a
        // subclass edits the copy.
        this.adjustOffset(temp);
        this.pushTransform(temp);
        Vector3.releaseOne();
    }

    protected void translateBy(float dx, float dy, float dz) {
        Vector3 vec = Vector3.obtain();
        this.getMatrix().getTranslationVec(vec);
        // Adds the delta to the current translation, so translateBy is relative while
        // pushTransform sets the translation outright.
        vec.add(dx, dy, dz);
        this.applyLocalOffset(vec);
        Vector3.releaseOne();
    }

    protected void applyTranslation(float dx, float dy, float dz) {
        this.translateBy(dx, dy, dz);
    }

    protected void adjustOffset(Vector3 offset) {
    }

    public void adjustPosition(Vector3 out) {
    }

    @Override
    public Object copy() {
        return new RotatedNode(this);
    }

    @Override
    public final GameObject getRootScene() {
        return this.settings;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // Moves queued between two prepares add up and are applied once, then cleared.
        if (!this.pendingTranslation.isZero()) {
            Vector3 offset = this.pendingTranslation;
            this.applyTranslation(offset.x, offset.y, offset.z);
            this.pendingTranslation.setZero();
        }
    }

    public void queueTranslation(float dx, float dy, float dz) {
        GameObject settings = this.getRootScene();
        // If rotation is enabled and pinned, the move is applied at once. If rotation is enabled
        // but not pinned, the move is dropped. If rotation is disabled, the move is collected for
        // onPrepare unless getDepth is 103.
        if (settings.isRotationEnabled()) {
            if (settings.isPinned()) {
                this.applyTranslation(dx, dy, dz);
            }
        } else if (this.getDepth() != 103) {
            this.pendingTranslation.add(dx, dy, dz);
        }
    }

    public void applyQueuedRotation(float angleX, float angleY, float angleZ) {
        Vector3 disp = Vector3.obtain();
        // baseIndex 0 gives a pure displacement, which is queued instead of applied directly.
        this.applyRotation(angleX, angleY, angleZ, disp, 0, false);
        this.queueTranslation(disp.x, disp.y, disp.z);
        Vector3.releaseOne();
    }
}
