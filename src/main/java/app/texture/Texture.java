package app.texture;

/**
 * The platform's math provider, which MathUtil.getProvider hands out.
 */
public interface Texture {
}
