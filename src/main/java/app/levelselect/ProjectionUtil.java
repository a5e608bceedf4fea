/*
 * Converts a ProjectionModel's ranges into scroll offsets and depth ratios. It also maps a scene
 * node's position through its parent, the camera and a depth-adjusted projection into an output
 * vector.
 */
package app.levelselect;

import app.geom.Matrix4;
import app.geom.Transform;
import app.render.Camera;
import app.render.ProjectionModel;
import app.render.RenderElement;
import app.scene3.SceneNode;
import app.ui2.UtilityBase;
import app.vecmath.Vector3;
import ui.scene.PagerView;
import ui.scene.SceneBase;

public class ProjectionUtil extends UtilityBase {

    public static float getCenterOffset(ProjectionModel m) {
        // For example, range 2000 and view range 300 give 1000 - 300 = 700.
        return m.getRange() * 0.5f - m.getViewRange();
    }

    public static float getMaxScroll(ProjectionModel m) {
        // Uses a fixed 8000 ceiling: view range 1000 gives 7000 * 0.9 = 6300.
        return (8000.0f - m.getViewRange()) * 0.9f;
    }

    public static float projectedRatio(ProjectionModel m, Camera camera, float depth) {
        float f = m.getViewRange();
        // Compares scaled depth at the view range with depth pushed back by depth. A depth of 0
        // gives 1.
        return camera.getScaledDepth(-f) / camera.getScaledDepth(-(f + depth));
    }

    public static void applyProjection(SceneBase scene, SceneNode target, ProjectionModel m, float depth, Vector3 out) {
        Camera camera = ((RenderElement) scene.getGame().getRenderSource()).getTarget();
        PagerView content = scene.createOverlay();
        Transform targetMatrix = new Matrix4();
        Transform invContParent = new Matrix4();
        Transform cameraMatrix = new Matrix4();
        Transform camState = camera.getViewTransform();
        Vector3 pos = new Vector3();
        Vector3 roundPos = new Vector3();
        float f = m.getViewRange();
        target.getMatrix().getTranslationVec(pos);
        // Carries the target's local translation into content space, then through the camera's
        // view transform, before projecting.
        target.getParent3().computeTransformTo(content, targetMatrix);
        roundPos.copyFrom(pos);
        targetMatrix.getTranslation(roundPos, 1);
        cameraMatrix.applyTransform(camState);
        cameraMatrix.markDirty();
        cameraMatrix.getTranslation(roundPos, 1);
        // nearDepth gives -depth - viewRange: depth 50 with view range 300 projects at -350.
        camera.projectInto(roundPos.x, roundPos.y, roundPos.z, nearDepth(depth, f), out);
        // After projection, the camera state and then the target matrix are applied to out, in
        // that order.
        camState.getTranslation(out, 1);
        invContParent.applyTransform(targetMatrix);
        invContParent.markDirty();
        invContParent.getTranslation(out, 1);
    }

    private static float nearDepth(float depth, float viewRange) {
        return -depth - viewRange;
    }
}
