/*
 * Keeps fog parameters as plain fields. The defaults are color 0, mode 0, density 1 and a linear
 * range from 0 to 1. The near and far ends are only ever set together, through setLinearRange.
 */
package app.render3d;

import app.loader.AbstractBinaryLoader;
import app.render.CountedNode;
import app.render.RenderPipeline;
import java.io.DataInput;
import java.io.IOException;

/**
 * Fog of a scene (type 408): its color, and either an exponential density (mode 1) or a linear
 * range from near to far (mode 0).
 */
public class Fog extends CountedNode {
    private int color;
    private int mode;
    private float density = 1.0F;
    private float near;
    private float far = 1.0F;

    protected Fog(RenderPipeline pipeline) {
        super(pipeline, 408);
    }

    protected Fog(Fog src) {
        // Copies every field after the base state, so any field added to Fog must be added here
        // too.
        super(src);
        this.color = src.color;
        this.mode = src.mode;
        this.density = src.density;
        this.near = src.near;
        this.far = src.far;
    }

    @Override
    public Object copy() {
        return new Fog(this);
    }

    public final int getColor() {
        return color;
    }

    public void setColor(int rgb) {
        this.color = rgb;
    }

    public final int getMode() {
        return mode;
    }

    /**
     * Stored without checks; values other than 0 and 1 are kept as given.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public final float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public final float getNear() {
        return near;
    }

    public final float getFar() {
        return far;
    }

    /**
     * near and far are stored as given, and nothing keeps near below far.
     */
    public void setLinearRange(float near, float far) {
        this.near = near;
        this.far = far;
    }

    @Override
    public void readFrom(DataInput in, AbstractBinaryLoader loader) throws IOException {
        // The base fields are read first, then the instance and stream go to the loader's
        // convertItem with type 408.
        super.readFrom(in, loader);
        loader.convertItem(408, this, in);
    }
}
