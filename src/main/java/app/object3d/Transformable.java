/*
 * Links one animated property to a VertexBufferObject of keyframes and to the KeyframeSequence
 * controlling it; readFrom lets the loader fill these links after Node has read its own part.
 */
package app.object3d;

import app.loader.AbstractBinaryLoader;
import app.ui.node.Node;
import java.io.DataInput;
import java.io.IOException;

/**
 * An animation track (type 202): it animates one property of its object with a keyframe
 * sequence, under a controller.
 */
public class Transformable extends Node {
    private VertexBufferObject keyframes;
    private KeyframeSequence controller;
    private int targetProperty;

    public Transformable() {
        super(null, 202, 0);
    }

    protected Transformable(Transformable src) {
        super(src);
        // Keyframes and controller are shared by reference, so a copy animates with the very same
        // objects as its source.
        this.keyframes = src.keyframes;
        this.controller = src.controller;
        this.targetProperty = src.targetProperty;
    }

    @Override
    public Object copy() {
        return new Transformable(this);
    }

    public void setKeyframeSequence(VertexBufferObject keyframes) {
        this.keyframes = keyframes;
    }

    public final VertexBufferObject getKeyframeSequence() {
        return keyframes;
    }

    public void setController(KeyframeSequence controller) {
        this.controller = controller;
    }

    public final KeyframeSequence getController() {
        return controller;
    }

    /** Sets the property animated (one of OpcodeTable's target property codes). */
    public void setTargetProperty(int property) {
        this.targetProperty = property;
    }

    public final int getTargetProperty() {
        return targetProperty;
    }

    @Override
    public void readFrom(DataInput in, AbstractBinaryLoader loader) throws IOException {
        // Node's part is read first, and then the loader converts the type 202 fields from the
        // same stream.
        super.readFrom(in, loader);
        loader.convertItem(202, this, in);
    }
}
