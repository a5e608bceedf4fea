package app.state;

/**
 * The material colours of an appearance: ambient, diffuse, specular and emissive, with shininess.
 */
public interface ColorProgram {

    /**
     * True when the diffuse alpha is 1, so what is drawn with it hides what is behind.
     */
    boolean isOpaque();
}
