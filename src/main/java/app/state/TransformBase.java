/*
 * Material colours kept as a flat float array next to the inherited state. setColor passes each
 * change up and also unpacks the packed ARGB int into the array; setShininess fills slot 16.
 * isOpaque reads only the diffuse alpha at index 7. Only the diffuse target writes an alpha slot,
 * so slots 3, 11 and 15 keep their initial 0.
 */
package app.state;

import app.render.RenderPipeline;
import app.render3d.PolygonMode;

/**
 * The material colours, also kept as 17 floats: RGBA ambient, diffuse, specular and emissive
 * (targets 0 to 3, four floats each), then the shininess. The diffuse alpha, matrix[7], is the
 * opacity.
 */
public abstract class TransformBase extends PolygonMode implements ColorProgram {

    /**
     * Layout: target t has red, green and blue at t*4 to t*4+2, then its alpha; index 16 holds the
     * shininess.
     */
    protected final float[] matrix;
    /**
     * While set, a new opacity scale needs no reload of the colours.
     */
    protected boolean frozen;

    protected TransformBase(TransformBase source) {
        super(source);
        // The clone gives the copy its own array, so later colour changes on one object leave the
        // other unchanged.
        this.matrix = (float[]) source.matrix.clone();
        this.frozen = source.frozen;
    }

    protected TransformBase(RenderPipeline pipeline) {
        super(pipeline);
        this.matrix = new float[17];
        // Ambient 0x333333 and opaque diffuse 0xCCCCCC; specular, emissive and shininess 0.
        setColor(0, 0x00333333);
        setColor(1, 0xFFCCCCCC);
    }

    public void setOpacity(float value) {
        matrix[7] = value;
    }

    /**
     * Sets the red, green and blue of the colour of the given target.
     */
    public void setVector(int kind, float r, float g, float b) {
        // The kind selects a block of four floats; for example, kind 2 (specular) writes indices 8
        // to 10.
        int i = kind * 4;
        matrix[i] = r;
        matrix[i + 1] = g;
        matrix[i + 2] = b;
    }

    @Override
    public void setColor(int target, int argb) {
        super.setColor(target, argb);
        // Each channel is masked to 0..255 and scaled to 0..1; for example, 0xFFCCCCCC gives 0xCC
        // = 204, and 204 / 255 = 0.8 for each of red, green and blue.
        setVector(target, ((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f, (argb & 0xFF) / 255f);
        // The alpha counts for the diffuse colour only.
        if (target == 1) {
            // The unsigned shift keeps the alpha positive; 0xFF gives 1.0, which makes isOpaque
            // true.
            setOpacity(((argb >>> 24) & 0xFF) / 255f);
        }
    }

    @Override
    public void setShininess(float shininess) {
        super.setShininess(shininess);
        matrix[16] = shininess;
    }

    @Override
    public boolean isOpaque() {
        return matrix[7] >= 1.0F;
    }
}
