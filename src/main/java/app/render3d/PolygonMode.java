/*
 * Stores one packed color per target in a four-slot array indexed directly by target, plus
 * shininess and the tracking switch. It uses the same pipeline, copy and readFrom pattern as the
 * other render states, with type 411.
 */
package app.render3d;

import app.loader.AbstractBinaryLoader;
import app.render.CountedNode;
import app.render.RenderPipeline;
import java.io.DataInput;
import java.io.IOException;

/**
 * The surface colors of lit polygons (type 411): four colors by target (0 ambient, 1 diffuse,
 * 2 emissive, 3 specular), the shininess, and whether vertex colors stand in for the ambient
 * and diffuse colors.
 */
public class PolygonMode extends CountedNode {
    /**
     * The array is final and belongs to this instance. The copy constructor copies its values
     * rather than the reference, so copies never share colors.
     */
    private final int[] colors = new int[4];
    private float shininess;
    private boolean vertexColorTracking;

    protected PolygonMode(RenderPipeline pipeline) {
        super(pipeline, 411);
    }

    protected PolygonMode(PolygonMode src) {
        super(src);
        System.arraycopy(src.colors, 0, this.colors, 0, colors.length);
        this.shininess = src.shininess;
        this.vertexColorTracking = src.vertexColorTracking;
    }

    @Override
    public Object copy() {
        return new PolygonMode(this);
    }

    public final int getColor(int target) {
        // target must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException, and the
        // same holds in setColor.
        return colors[target];
    }

    public void setColor(int target, int argb) {
        colors[target] = argb;
    }

    public final float getShininess() {
        return shininess;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setShininess(float shininess) {
        this.shininess = shininess;
    }

    public final boolean isVertexColorTracking() {
        return vertexColorTracking;
    }

    public void setVertexColorTracking(boolean enabled) {
        this.vertexColorTracking = enabled;
    }

    @Override
    public void readFrom(DataInput in, AbstractBinaryLoader loader) throws IOException {
        super.readFrom(in, loader);
        // Base fields are read before the loader's convertItem gets type 411.
        loader.convertItem(411, this, in);
    }
}
