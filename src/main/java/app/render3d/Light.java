/*
 * Holds per-polygon drawing switches as plain fields, all zero or false by default. A new instance
 * therefore has culling, shading and winding at 0 and every lighting switch off. It follows the
 * same node pattern as the other render states: a pipeline constructor tagged with type 410, a
 * copy constructor that copies every field, and copy() returning that copy. readFrom hands the
 * instance to the loader's convertItem after the base fields are read.
 */
package app.render3d;

import app.loader.AbstractBinaryLoader;
import app.render.CountedNode;
import app.render.RenderPipeline;
import java.io.DataInput;
import java.io.IOException;

/**
 * How polygons are drawn and lit (type 410): face culling, shading, winding, and the two-sided,
 * local-camera lighting and perspective-correction switches.
 */
public class Light extends CountedNode {
    private int culling;
    private int shading;
    private int winding;
    private boolean twoSidedLighting;
    private boolean localCameraLighting;
    private boolean perspectiveCorrection;

    protected Light(RenderPipeline pipeline) {
        super(pipeline, 410);
    }

    protected Light(Light src) {
        // Any field added to Light must also be copied here, or copies will lose it.
        super(src);
        this.culling = src.culling;
        this.shading = src.shading;
        this.winding = src.winding;
        this.twoSidedLighting = src.twoSidedLighting;
        this.localCameraLighting = src.localCameraLighting;
        this.perspectiveCorrection = src.perspectiveCorrection;
    }

    @Override
    public Object copy() {
        return new Light(this);
    }

    public final int getCulling() {
        return culling;
    }

    /**
     * culling, shading and winding are int codes stored without validation; only whatever reads
     * them gives them meaning.
     */
    public void setCulling(int culling) {
        this.culling = culling;
    }

    public final int getShading() {
        return shading;
    }

    public void setShading(int shading) {
        this.shading = shading;
    }

    public final int getWinding() {
        return winding;
    }

    public void setWinding(int winding) {
        this.winding = winding;
    }

    public final boolean isTwoSidedLighting() {
        return twoSidedLighting;
    }

    /**
     * Each switch is independent; setting one never changes another.
     */
    public void setTwoSidedLighting(boolean enabled) {
        this.twoSidedLighting = enabled;
    }

    public final boolean isLocalCameraLighting() {
        return localCameraLighting;
    }

    public void setLocalCameraLighting(boolean enabled) {
        this.localCameraLighting = enabled;
    }

    public final boolean isPerspectiveCorrection() {
        return perspectiveCorrection;
    }

    public void setPerspectiveCorrection(boolean enabled) {
        this.perspectiveCorrection = enabled;
    }

    @Override
    public void readFrom(DataInput in, AbstractBinaryLoader loader) throws IOException {
        // Base fields come first; then the loader's convertItem receives type 410, this instance
        // and the stream.
        super.readFrom(in, loader);
        loader.convertItem(410, this, in);
    }
}
