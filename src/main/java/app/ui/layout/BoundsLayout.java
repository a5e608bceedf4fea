/*
 * Holds a box given as fractions of whatever bounds come in, and filters those bounds by
 * interpolating each corner within the input box on every axis, so the default 0..1 box maps a
 * child onto the full incoming bounds.
 */
package app.ui.layout;

import app.geometry.BoundingBox;
import app.scene3.SceneNode;
import app.scene3.Stage;

public class BoundsLayout extends SceneNode {

    private BoundingBox bounds;

    public BoundsLayout(Stage stage, int classId, int typeId) {
        super(stage, classId, typeId);
        bounds = new BoundingBox();
        setGroupFlags(2, 4);
        setBounds(0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
    }

    @Override
    protected BoundingBox applyFilter(BoundingBox inputBounds, BoundingBox outputBounds) {
        outputBounds.setBounds(
                inputBounds.lerpX(bounds.minX),
                inputBounds.lerpY(bounds.minY),
                inputBounds.lerpZ(bounds.minZ),
                inputBounds.lerpX(bounds.maxX),
                inputBounds.lerpY(bounds.maxY),
                inputBounds.lerpZ(bounds.maxZ));
        return outputBounds;
    }

    public void setBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        BoundingBox bounds = this.bounds;
        bounds.minX = minX;
        bounds.minY = minY;
        bounds.minZ = minZ;
        bounds.maxX = maxX;
        bounds.maxY = maxY;
        bounds.maxZ = maxZ;
    }

    /**
     * Copies the six coordinates, so later changes to other do not reach this layout.
     */
    public void setBoundsFrom(BoundingBox other) {
        setBounds(other.minX, other.minY, other.minZ, other.maxX, other.maxY, other.maxZ);
    }
}
