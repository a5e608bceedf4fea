/*
 * Stores compositing settings as plain fields that a renderer reads through the getters. By
 * default the depth test and all three writes are on, and blending mode, variant, alpha threshold
 * and depth offsets are zero. An instance comes from a pipeline, from a copy that duplicates every
 * field, or from readFrom, which hands the instance and stream to the loader's convertItem for
 * type 409.
 */
package app.render3d;

import app.loader.AbstractBinaryLoader;
import app.render.CountedNode;
import app.render.RenderPipeline;
import java.io.DataInput;
import java.io.IOException;

/**
 * How drawn pixels are combined with the frame (type 409): depth test and writes, color and
 * alpha writes, the blending mode, the alpha threshold below which pixels are dropped and the
 * depth offset.
 */
public class CompositingMode extends CountedNode {
    private boolean depthTestEnabled = true;
    private boolean depthWriteEnabled = true;
    private boolean colorWriteEnabled = true;
    private boolean alphaWriteEnabled = true;
    private int blendMode;
    private int blendVariant;
    private float alphaThreshold;
    private float depthOffsetFactor;
    private float depthOffsetUnits;

    protected CompositingMode(RenderPipeline pipeline) {
        // 409 is passed to CountedNode as this node's type, and readFrom uses the same number.
        super(pipeline, 409);
    }

    protected CompositingMode(CompositingMode src) {
        // super(src) copies the base node's state first. Every field of this class must also be
        // listed below, or copies will lose it.
        super(src);
        this.depthTestEnabled = src.depthTestEnabled;
        this.depthWriteEnabled = src.depthWriteEnabled;
        this.colorWriteEnabled = src.colorWriteEnabled;
        this.alphaWriteEnabled = src.alphaWriteEnabled;
        this.blendMode = src.blendMode;
        this.blendVariant = src.blendVariant;
        this.alphaThreshold = src.alphaThreshold;
        this.depthOffsetFactor = src.depthOffsetFactor;
        this.depthOffsetUnits = src.depthOffsetUnits;
    }

    @Override
    public Object copy() {
        // Returns a new independent instance, so changing the copy leaves this one as it was.
        return new CompositingMode(this);
    }

    public final boolean isDepthTestEnabled() {
        return depthTestEnabled;
    }

    public void setDepthTestEnabled(boolean enabled) {
        this.depthTestEnabled = enabled;
    }

    public final boolean isDepthWriteEnabled() {
        return depthWriteEnabled;
    }

    public void setDepthWriteEnabled(boolean enabled) {
        this.depthWriteEnabled = enabled;
    }

    public final boolean isColorWriteEnabled() {
        return colorWriteEnabled;
    }

    public void setColorWriteEnabled(boolean enabled) {
        this.colorWriteEnabled = enabled;
    }

    public final boolean isAlphaWriteEnabled() {
        return alphaWriteEnabled;
    }

    public void setAlphaWriteEnabled(boolean enabled) {
        this.alphaWriteEnabled = enabled;
    }

    public final int getBlendMode() {
        return blendMode;
    }

    public final int getBlendVariant() {
        return blendVariant;
    }

    /**
     * Mode and variant are set together and stored without checks; their meaning comes only from
     * whatever reads them.
     */
    public void setBlending(int mode, int variant) {
        this.blendMode = mode;
        this.blendVariant = variant;
    }

    /** Turns the depth test on or off; with it off, what is drawn covers everything. */
    public void setEnabled(boolean enabled) {
        // Only depth testing changes; depth, color and alpha writes keep their settings.
        setDepthTestEnabled(enabled);
    }

    public final float getAlphaThreshold() {
        return alphaThreshold;
    }

    public void setAlphaThreshold(float threshold) {
        this.alphaThreshold = threshold;
    }

    public final float getDepthOffsetFactor() {
        return depthOffsetFactor;
    }

    public final float getDepthOffsetUnits() {
        return depthOffsetUnits;
    }

    /**
     * Factor and units are stored as given, with no range checks.
     */
    public void setDepthOffset(float factor, float units) {
        this.depthOffsetFactor = factor;
        this.depthOffsetUnits = units;
    }

    @Override
    public void readFrom(DataInput in, AbstractBinaryLoader loader) throws IOException {
        // The base node's fields are read from the stream before the loader handles this type's
        // own fields, so super.readFrom must come first.
        super.readFrom(in, loader);
        loader.convertItem(409, this, in);
    }
}
