/*
 * Shrinks the incoming bounds by a separate offset on each side and axis, so children are laid out
 * inside an inset box. hitTestChildren grows the reported child bounds back by the same offsets,
 * which keeps the inset inside the reported extent.
 */
package app.ui.layout;

import app.geometry.BoundingBox;
import app.scene3.SceneNode;
import app.scene3.Stage;

public class InsetLayout extends SceneNode {
    private float offsetMinX;
    private float offsetMinY;
    private float offsetMinZ;
    private float offsetMaxX;
    private float offsetMaxY;
    private float offsetMaxZ;

    public InsetLayout(Stage stage, int flags, int flags2) {
        super(stage, flags, flags2);
        // A zero flags2 sets group flag 4; any other value sets 128.
        setGroupFlags(2, flags2 == 0 ? 4 : 128);
    }

    public void setAllInsets(float offsetMinX, float offsetMinY, float offsetMinZ, float offsetMaxX, float offsetMaxY, float offsetMaxZ) {
        this.offsetMinX = offsetMinX;
        this.offsetMinY = offsetMinY;
        this.offsetMinZ = offsetMinZ;
        this.offsetMaxX = offsetMaxX;
        this.offsetMaxY = offsetMaxY;
        this.offsetMaxZ = offsetMaxZ;
    }

    @Override
    protected BoundingBox applyFilter(BoundingBox inputBounds, BoundingBox outputBounds) {
        // Min sides move inward by adding and max sides by subtracting: input 0..100 with min
        // offset 10 and max offset 5 gives 10..95.
        outputBounds.minX = inputBounds.minX + offsetMinX;
        outputBounds.minY = inputBounds.minY + offsetMinY;
        outputBounds.minZ = inputBounds.minZ + offsetMinZ;
        outputBounds.maxX = inputBounds.maxX - offsetMaxX;
        outputBounds.maxY = inputBounds.maxY - offsetMaxY;
        outputBounds.maxZ = inputBounds.maxZ - offsetMaxZ;
        return outputBounds;
    }

    @Override
    public boolean hitTestChildren(BoundingBox bounds) {
        if (super.hitTestChildren(bounds)) {
            // Undoes the inset from applyFilter, and only when the base call reports a hit.
            bounds.minX -= offsetMinX;
            bounds.minY -= offsetMinY;
            bounds.minZ -= offsetMinZ;
            bounds.maxX += offsetMaxX;
            bounds.maxY += offsetMaxY;
            bounds.maxZ += offsetMaxZ;
            return true;
        }
        return false;
    }

    public void setSymmetricInsets(float offsetX, float offsetY) {
        setInsets2D(offsetX, offsetY, offsetX, offsetY);
    }

    /**
     * The z insets are always zero in this form.
     */
    public void setInsets2D(float offsetMinX, float offsetMinY, float offsetMaxX, float offsetMaxY) {
        setAllInsets(offsetMinX, offsetMinY, 0.0f, offsetMaxX, offsetMaxY, 0.0f);
    }
}
