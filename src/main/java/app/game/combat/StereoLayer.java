/*
 * Render layer that rebuilds its camera projection lazily. A change of view rect, or of the camera
 * of the node being drawn, sets needsRebuild. The next renderNode then applies the viewport using
 * the stereo rect's aspect ratio before drawing.
 */
package app.game.combat;

import app.graphics.DrawContext;
import app.graphics.Settings2;
import app.graphics.Unit;
import app.render.Camera;
import app.render.ProjectionModel;
import app.render.RenderElement;
import app.render.RenderPipeline;
import app.scene3.GameObject;
import app.scene3.SceneNode;

/**
 * Render layer that sets up the 3D camera projection.
 */
public class StereoLayer extends RenderElement implements Unit {
    private final boolean stereo;
    private boolean needsRebuild = true;

    public StereoLayer(RenderPipeline renderPipeline) {
        super(renderPipeline);
        Settings2 settings = renderPipeline.getRenderer();
        setState(1, 2);
        this.stereo = renderPipeline.getDisplay().isStereo();
        int stereoType = settings.getConfig().getInt("stereo3DType");
        // A stereo3DType of 2 replaces the state value 2 chosen above with 1.
        if (stereoType == 2) {
            setState(1, 1);
        }
    }

    private void applyStereoSettings(float fieldOfView, float scale) {
        ProjectionModel projectionModel = this.getProjection();
        // Endpoints are set only on non-stereo displays. The range is 20 times scale, so
        // setViewRect always sets 20.
        if (!this.stereo) {
            projectionModel.setEndpoints(0.0f, 0.65f, fieldOfView);
        }
        projectionModel.setRange(20.0f * scale);
    }

    @Override
    public void renderNode(DrawContext drawContext, SceneNode sceneNode, int x, int y) {
        Camera camera = ((GameObject) sceneNode).getCamera();
        Camera current = this.getTarget();
        if (current != camera) {
            this.setTarget(camera);
            // A new camera needs its viewport applied, so the flag forces a rebuild.
            this.needsRebuild = true;
            current = camera;
        }
        if (this.needsRebuild) {
            this.applyViewport(current, this.computeStereoRect().getWidthToHeight(), 0.7853982f, 2.0f, 8000.0f);
            this.needsRebuild = false;
        }
        super.renderNode(drawContext, sceneNode, x, y);
    }

    @Override
    public void setViewRect(int left, int top, int width, int height) {
        super.setViewRect(left, top, width, height);
        this.applyStereoSettings(0.7853982f, 1.0f);
        // The next renderNode picks up the aspect ratio of the new rect.
        this.needsRebuild = true;
    }

}
