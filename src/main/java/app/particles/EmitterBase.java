/*
 * Abstract emitter action that stores a fixed emit rate and flags, and makes subclasses report
 * their particle count.
 */
package app.particles;

import app.action.BaseAction;

public abstract class EmitterBase extends BaseAction {
    protected final float emitRate;

    public EmitterBase(float delay, int flags) {
        emitRate = delay;
        setFlags(flags);
    }

    public abstract int getParticleCount();
}
