/*
 * Polygon state that records, in its own fields, the culling and winding last set. Each setter
 * first passes the value on to the inherited Light setter and then stores it. The copy constructor
 * carries both fields over, so a copy starts with the source's polygon state.
 */
package app.state;

import app.render.RenderPipeline;
import app.render3d.Light;

/**
 * The polygon state, with its culling and winding kept in fields: cullMode 0 culls back faces,
 * 1 front faces, 2 none; frontFace 0 is counter-clockwise, 1 clockwise.
 */
public abstract class StateBase extends Light implements FaceCulling {

    protected int cullMode;
    protected int frontFace;

    protected StateBase(StateBase source) {
        super(source);
        this.cullMode = source.cullMode;
        this.frontFace = source.frontFace;
    }

    protected StateBase(RenderPipeline pipeline) {
        super(pipeline);
    }

    /**
     * The inherited setter runs first; the field then mirrors what was applied.
     */
    @Override
    public void setCulling(int culling) {
        super.setCulling(culling);
        this.cullMode = culling;
    }

    @Override
    public void setWinding(int winding) {
        super.setWinding(winding);
        this.frontFace = winding;
    }
}
