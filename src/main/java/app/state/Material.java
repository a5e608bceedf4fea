package app.state;

/**
 * The compositing state of an appearance: blending, depth test and write, and the alpha
 * threshold below which fragments are dropped.
 */
public interface Material {

    /**
     * The alpha threshold, 0 to 1.
     */
    float getValue();

    /**
     * Back to the defaults: no blending, depth test and write on, threshold 0.
     */
    void reset();

    /**
     * Alpha blending, with the depth flags (2 test, 4 write) and the alpha threshold;
     * premultiplied tells whether colours carry their alpha already.
     */
    void configure(int depthFlags, float threshold, boolean premultiplied);

    /**
     * Alpha blending without depth test or write.
     */
    void configureSimple(boolean premultiplied);
}
