/*
 * Wraps Timeline as a node effect; copy builds a new Effect through the copy constructor, so
 * copies stay Effects.
 */
package app.core;

import app.anim.Timeline;

/**
 * The animation a scene node carries (SceneNode.setEffect): a Timeline of channels.
 */
public class Effect extends Timeline {

    public Effect(int[] properties) {
        super(properties);
    }

    protected Effect(Effect source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new Effect(this);
    }
}
