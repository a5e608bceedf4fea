/*
 * A Camera that builds two child cameras, one per eye, at child indexes 0 and 1. The setters only
 * raise flags: setOffset raises 256, and setGap raises 768, which is 256 plus 512. getChild then
 * does the pending work before returning a child. layoutChildren sets each eye's frustum and
 * clears 256, and applyOffsets moves the two children apart and clears 512. markDirty always adds
 * 256, so any dirtying also forces a layout on the next getChild.
 */
package app.render;

import app.geom.Transform;
import app.graphics.Settings2;
import app.scene3.Stage;
import app.util.ObjectFactory;

public class DualSpriteNode extends Camera {
    private static final Rect2 scratchVector = new Rect2();
    private float gap;
    private float offset;

    protected DualSpriteNode(DualSpriteNode src) {
        super(src);
        this.gap = src.gap;
        this.offset = src.offset;
    }

    protected DualSpriteNode(Stage host) {
        super(host, 1);
        this.setLayer(2, false);
        Settings2 settings = this.getScene2();
        ObjectFactory factory = this.getEnvironment();
        Camera leftCam = (Camera)factory.createObject(402, 0);
        Camera rightCam = (Camera)factory.createObject(402, 0);
        // Stereo type 4 shows each eye in half the width at the full aspect.
        if (settings.getConfig().getInt("stereo3DType") == 4) {
            leftCam.addFlags(7, 8);
            rightCam.addFlags(7, 8);
        }

        this.replaceChildAt(0, leftCam);
        this.replaceChildAt(1, rightCam);
    }

    private void setChildOffset(int index, float x) {
        Camera child = (Camera)this.getChildAt(index);
        Transform mat = child.prepareMatrix();
        mat.reset();
        // The matrix is reset first, so the translation replaces the child's earlier offset
        // instead of adding to it.
        mat.translate(1, x, 0.0F, 0.0F);
    }

    private void applyOffsets() {
        float tx = this.gap / 2.0F;
        // Each eye is moved half the gap to its side; for example, gap 0.06 gives -0.03 and +0.03.
        this.setChildOffset(0, -tx);
        this.setChildOffset(1, tx);
        this.clearFlags(7, 512);
    }

    @Override
    public Object copy() {
        return new DualSpriteNode(this);
    }

    @Override
    public void onChanged() {
        super.onChanged();
        ((Camera)this.getChildAt(0)).onChanged();
        ((Camera)this.getChildAt(1)).onChanged();
    }

    @Override
    protected void markDirty(int flags) {
        super.markDirty(flags | 256);
    }

    public Camera getChild(int index) {
        // Pending work is done here rather than in the setters, so several setter calls cost one
        // layout.
        if (this.hasFlags(7, 256)) {
            this.layoutChildren();
        }

        if (this.hasFlags(7, 512)) {
            this.applyOffsets();
        }

        return (Camera)this.getChildAt(index);
    }

    public void setOffset(float off) {
        this.offset = off;
        this.addFlags(7, 256);
    }

    public void setGap(float g) {
        this.gap = g;
        this.addFlags(7, 768);
    }

    protected void layoutChildren() {
        ViewState windows = this.getScene2().getTextureCache();
        Rect2 left = windows.getPrimary();
        Rect2 right = windows.getSecondary();
        Camera leftCam = (Camera)this.getChildAt(0);
        Camera rightCam = (Camera)this.getChildAt(1);
        float fov = this.getFovX();
        float tx = this.gap / 2.0F;
        float off = this.offset;
        float aspect = this.getWidthToHeight();
        float depth = this.getDepth2();
        float spread = this.getSpread();
        // A nonzero right edge on the primary rect selects the lens path. On that path each eye's
        // rect is copied into the static scratchVector, which all instances share. Otherwise both
        // frusta come from the field of view, shifted by -tx and +tx.
        if (left.getRight() != 0.0F) {
            Rect2 tmp = scratchVector;
            tmp.copyFrom(left);
            leftCam.setFromLens(tmp, aspect, depth, spread, off, -0.0F);
            tmp.copyFrom(right);
            rightCam.setFromLens(tmp, aspect, depth, spread, off, 0.0F);
        } else {
            leftCam.setSlopedFrustum(fov, aspect, depth, spread, off, -tx);
            rightCam.setSlopedFrustum(fov, aspect, depth, spread, off, tx);
        }

        this.clearFlags(7, 256);
    }
}
