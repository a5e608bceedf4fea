/*
 * Immutable lighting record for one terrain kind, filled once by the constructor.
 */
package app.game.combat;

/**
 * Lighting of one terrain kind. The terrain's vertices take sceneLight as their colour, the first
 * light (ambient) takes primaryValue, and the second, directional light takes secondaryValue with
 * intensity secondaryScale.
 */
public class Stats {
    public final int sceneLight;
    public final int primaryValue;
    public final int secondaryValue;
    public final float secondaryScale;

    /**
     * litArgb is the lit colour normalized to a brightest channel of 1; maxLit is that channel's
     * original value and becomes the directional light's intensity.
     */
    public Stats(int baseArgb, int litArgb, float maxLit, int shadeArgb) {
        // The arguments are in a different order from the fields: baseArgb goes to primaryValue,
        // and shadeArgb, the last argument, goes to sceneLight.
        this.primaryValue = baseArgb;
        this.secondaryValue = litArgb;
        this.secondaryScale = maxLit;
        this.sceneLight = shadeArgb;
    }
}
