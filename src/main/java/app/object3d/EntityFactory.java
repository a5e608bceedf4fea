/*
 * Each returned object is empty until its readFrom fills it; the type numbers are the same ones
 * each class passes to Node's constructor and to the loader's convertItem.
 */
package app.object3d;

import app.ui.node.Node;

/**
 * Makes the animation objects of a model file by type: 200 keyframe sequence, 201 controller,
 * 202 track.
 */
public class EntityFactory {

    /** Returns a new object of the type, or null for any other type. */
    public static Node create(int type) {
        switch (type) {
        case 200:
            return new VertexBufferObject();
        case 201:
            return new KeyframeSequence();
        case 202:
            return new Transformable();
        default:
            return null;
        }
    }
}
