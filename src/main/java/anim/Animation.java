package anim;

import app.geometry.BoundingBox;
import app.scene3.SceneNode;
import app.util.Copyable;

/**
 * An animation driving one scene node. A copied node gets a copy of its source's animation,
 * attached to the copy.
 */
public abstract class Animation implements Copyable {

    /** Binds this animation to the node it animates. */
    public abstract void attach(SceneNode node);

    /** Applies any pending animated values to the node. */
    public abstract void flush();

    /** Refits the animation to the node's new bounds. */
    public abstract void updateBounds(BoundingBox bounds);
}
