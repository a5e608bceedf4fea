/*
 * Holds four render states, each null until set, next to what ParentElement keeps. The copy
 * constructor copies references, so copies share these state objects.
 */
package app.render3d;

import app.render.ParentElement;
import app.render.RenderPipeline;

/**
 * Everything that says how a submesh looks (type 412): besides the drawing order and the
 * textures (one per texture unit) of a {@link ParentElement}, its compositing mode, fog, polygon
 * mode (a {@link Light}) and material (a {@link PolygonMode}).
 */
public abstract class Appearance extends ParentElement {
    private CompositingMode compositingMode;
    private Fog fog;
    private Light light;
    private PolygonMode polygonMode;

    protected Appearance(RenderPipeline pipeline) {
        super(pipeline);
    }

    /**
     * Only the four references are copied. The copy and src share the same CompositingMode, Fog,
     * Light and PolygonMode objects, so a change made through either appearance shows in both.
     */
    protected Appearance(Appearance src) {
        super(src);
        this.compositingMode = src.compositingMode;
        this.fog = src.fog;
        this.light = src.light;
        this.polygonMode = src.polygonMode;
    }

    public final CompositingMode getCompositingMode() {
        return compositingMode;
    }

    /**
     * The setters accept null, which clears that state. The getters are final, so subclasses can
     * change only how states are set.
     */
    public void setCompositingMode(CompositingMode mode) {
        this.compositingMode = mode;
    }

    public final Fog getFog() {
        return fog;
    }

    public void setFog(Fog fog) {
        this.fog = fog;
    }

    public final Light getLight() {
        return light;
    }

    public void setLight(Light light) {
        this.light = light;
    }

    public final PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setPolygonMode(PolygonMode mode) {
        this.polygonMode = mode;
    }
}
