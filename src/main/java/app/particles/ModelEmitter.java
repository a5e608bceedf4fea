/*
 * Emitter that wraps one texture region as its model and reports the region's frame count as its
 * particle count. wrap builds the single-emitter array that the one-model constructors pass on.
 */
package app.particles;

import gui.element.TextureRegion;

public class ModelEmitter extends EmitterBase {
    private final TextureRegion model;

    public ModelEmitter(float delay, int flags, TextureRegion model) {
        super(delay, flags);
        this.model = model;
    }

    public static ModelEmitter[] wrap(TextureRegion model) {
        return new ModelEmitter[]{new ModelEmitter(0.0f, 1, model)};
    }

    @Override
    public final int getParticleCount() {
        return model.getFrameCount();
    }

    public final TextureRegion getModel() {
        return model;
    }
}
