/*
 * Remembers the texture and the packed layout values (anchor, width, height and angle codes, and
 * flip) that a node was last built with. Callers use matches() to test whether a rebuild is needed
 * and checkSourceChanged() to test whether the texture's revision has moved on. The setters keep
 * values narrowed to a byte, and the revision narrowed to a short. matches compares those narrowed
 * values against full ints, so an argument outside the byte range never matches. setSource must
 * run before checkSourceChanged, because that method reads the source's revision.
 */
package app.render;

import app.ui.node.RefCountedNode;
import gui.element.Texture;

public abstract class CachedStateNode extends RefCountedNode {
    private Texture source;
    private short sourceHash;
    private byte anchorX;
    private byte anchorY;
    private byte widthCode;
    private byte heightCode;
    private byte angleCode;
    private boolean flipped;

    protected CachedStateNode(RenderPipeline indexer) {
        super(indexer, 415);
        this.setDirty(16);
    }

    public boolean matches(Texture source, int anchorX, int anchorY, int width, int height, int angle, boolean flipped) {
        return this.source == source
                && this.anchorX == anchorX
                && this.anchorY == anchorY
                && this.widthCode == width
                && this.heightCode == height
                && this.angleCode == angle
                && this.flipped == flipped;
    }

    public final boolean isFlipped() {
        return this.flipped;
    }

    public final Texture getSource() {
        return this.source;
    }

    public final int getAngleCode() {
        return this.angleCode;
    }

    public final int getHeightCode() {
        return this.heightCode;
    }

    public final int getWidthCode() {
        return this.widthCode;
    }

    public final int getAnchorX() {
        return this.anchorX;
    }

    public final int getAnchorY() {
        return this.anchorY;
    }

    public final boolean checkSourceChanged() {
        // Only the low 16 bits of the revision are kept, so two revisions that differ only above
        // those bits compare equal here.
        short newHash = (short)this.source.getRevision();
        if (this.sourceHash != newHash) {
            this.sourceHash = newHash;
            this.setDirty(32);
        }

        // The result is the current dirty-32 state. It stays true from an earlier change until
        // something clears it, not only when this call saw a new revision.
        return this.isDirty(32);
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    void setSizeCodes(int width, int height, int angle) {
        this.widthCode = (byte) width;
        this.heightCode = (byte) height;
        this.angleCode = (byte) angle;
    }

    void setSource(Texture source) {
        this.source = source;
        this.sourceHash = (short)source.getRevision();
    }

    protected void setAnchor(int x, int y) {
        this.anchorX = (byte) x;
        this.anchorY = (byte) y;
    }
}
