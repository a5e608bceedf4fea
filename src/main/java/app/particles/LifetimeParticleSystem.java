/*
 * Textured particle system whose particles move by their velocity on each step, fade their alpha
 * linearly with age, and are removed once their age reaches maxAge. The base class adds elapsed
 * milliseconds to each live slot's lifetime. advance reads those ages to pick either the fade
 * level or removal. maxAge starts at Integer.MAX_VALUE, so the removal test does not fire for
 * normal ages until setMaxAge lowers it. setRotationIncrement adds a fixed amount to each
 * particle's size on every step.
 */
package app.particles;

import app.graphics.ViewContext;
import app.render.ParentElement;
import app.render.RenderPipeline;
import app.render.state.AttributeSet;
import gui.element.Texture;
import gui.element.TextureRegion;

public class LifetimeParticleSystem extends TexturedParticleSystem {
    private float rotationIncrement;
    protected int maxAge;
    private int stage;

    public LifetimeParticleSystem(ViewContext context, int type, int label, TextureRegion model, Texture texture, int color1, int color2) {
        this(context, type, label, ModelEmitter.wrap(model), texture, color1, color2);
    }

    public LifetimeParticleSystem(ViewContext context, int type, int label, ModelEmitter[] emitters, Texture texture, int color1, int color2) {
        // Flags 179 have bits 1, 2, 16, 32 and 128 set, so allocate creates the positions,
        // velocities, sizes, lifetimes and colors arrays that advance reads. Bit 4 is clear, so
        // the parent picks rotation mode -1 and keeps no per-particle angles. Passing 128 as the
        // mask makes the batch's scene visibility 80, and 88 once the colors bit is added.
        super(context, type, label, 128, 179, emitters, texture, color1, color2);
        maxAge = Integer.MAX_VALUE;
        // TexturedParticleSystem multiplies this speed by elapsed milliseconds / 1000 to turn the
        // whole billboard frame, so the unit is radians per second.
        setRotationSpeed(0.5235988f);
    }

    @Override
    protected void advance(float dt) {
        int[] lifetimes = getLifetimes();
        float[] positions = getPositions();
        float[] velocities = getVelocities();
        float[] sizes = getSizes();
        byte[] colors = getColors();
        int liveCount = getLiveCount();
        int alphaIdx = alphaOffset;
        int alpha = getAlpha2();
        int found = 0;
        int slot = 0;
        int posIdx = 0;
        // Scans slots until every live particle has been counted. Free slots, marked
        // Integer.MIN_VALUE, are skipped but still move the position and alpha indices on, so
        // those indices stay aligned with the slot.
        while (found < liveCount) {
            int age = lifetimes[slot];
            if (age != Integer.MIN_VALUE) {
                found++;
                // With maxAge 0 or less, every particle is removed on its first step, before the
                // fade division can run.
                if (age >= maxAge) {
                    removeParticle(slot);
                } else {
                    positions[posIdx + 0] += velocities[posIdx + 0] * dt;
                    positions[posIdx + 1] += velocities[posIdx + 1] * dt;
                    positions[posIdx + 2] += velocities[posIdx + 2] * dt;
                    // Size grows by a fixed amount each step, not scaled by dt. In the fade below,
                    // alpha 200, age 500 and maxAge 1000 give 200 - 100000/1000 = 100.
                    sizes[slot] += rotationIncrement;
                    // fade alpha linearly with age
                    colors[alphaIdx] = (byte) (alpha - (alpha * age) / maxAge);
                }
            }
            slot++;
            posIdx += 3;
            alphaIdx += colorSize;
        }
    }

    @Override
    protected ParentElement createRenderable(RenderPipeline pipeline) {
        // Runs from the TexturedParticleSystem constructor before this class's constructor body,
        // so it must not rely on this class's fields. getImage already holds the texture at that
        // point.
        AttributeSet treeElement = (AttributeSet) super.createRenderable(pipeline);
        treeElement.createChild(getImage());
        treeElement.getState().setEnabled(false);
        return treeElement;
    }

    /**
     * Ages are in the milliseconds that the base class adds on each status change.
     */
    public void setMaxAge(int age) {
        maxAge = age;
    }

    public void setRotationIncrement(float inc) {
        rotationIncrement = inc;
    }

    /** Picks one of the effects a subclass can give the system (0 its first). */
    public void setStage(int stage) {
        this.stage = stage;
    }

    public final int getStage() {
        return stage;
    }
}
