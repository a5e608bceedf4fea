package app.render;

import app.geom.Matrix4;
import app.geom.Transform;

/**
 * A numbered slot holding a transform state and its owner.
 */
public class RenderSlot {

	public final Transform state;

    public boolean dirty;

    public Transform2D owner;

    public final int index;

    public RenderSlot(int index) {
        this.index = index;
		state = new Matrix4();
        reset();
    }

	public void reset() {
        dirty = false;
        owner = null;
        // Resets only when the state is not already identity.
        if(!state.isIdentity())
            state.reset();
    }
}
