/*
 * Produces a byte height map by summing octaves of value noise. generate walks the lattice step
 * from 16 down to 2, halving the amplitude each time, and addOctave fills a lattice from the
 * shared LaggedFibonacciRandom and blends it with smoothstep weights. Every octave draws from the
 * same generator in turn, so the map depends on the seed and on the order and sizes of earlier
 * generate calls.
 */
package app.game.combat;

/**
 * Seeded fractal value noise for terrain heights. The same seed always gives the same map.
 */
public class NoiseGenerator {
    /** Lattice spacing of the coarsest octave, in map cells. */
    private static final int COARSEST_STEP = 16;

    private final LaggedFibonacciRandom random;

    public NoiseGenerator(int seed) {
        this.random = new LaggedFibonacciRandom(seed);
    }

    /**
     * Returns width * height row-major samples. Octaves run from a 16-cell lattice down to a 2-cell
     * one; the first has amplitude res / 2 and each finer one half of the previous, so samples lie
     * in 0 .. res (clamped to 127, the largest byte).
     */
    public byte[] generate(int width, int height, int res) {
        float[] sum = new float[width * height];
        // Four octaves (steps 16, 8, 4, 2) with res 100 add amplitudes 50, 25, 12.5 and 6.25, so
        // every sample stays below 93.75.
        float amplitude = res * 0.5f;
        for (int step = COARSEST_STEP; step >= 2; step /= 2) {
            addOctave(sum, width, height, step, amplitude);
            amplitude *= 0.5f;
        }
        byte[] result = new byte[sum.length];
        for (int i = 0; i < sum.length; i++) {
            // The cast truncates toward zero, so 93.9 becomes 93.
            int value = (int) sum[i];
            result[i] = (byte) (value > 127 ? 127 : (value < -128 ? -128 : value));
        }
        return result;
    }

    /**
     * Adds one octave: random lattice values in [0, amplitude) every step cells, smoothly
     * interpolated in between.
     */
    private void addOctave(float[] sum, int width, int height, int step, float amplitude) {
        // Two extra lattice columns keep lx + 1 in range: with width 40 and step 16, latticeW is
        // 4, and x 39 gives lx 2, so index 3 is read.
        int latticeW = width / step + 2;
        int latticeH = height / step + 2;
        float[] lattice = new float[latticeW * latticeH];
        for (int i = 0; i < lattice.length; i++) {
            // One random draw per lattice point in row-major order, so how many values each octave
            // consumes depends on the width and the height.
            lattice[i] = (float) random.nextDouble() * amplitude;
        }
        for (int y = 0; y < height; y++) {
            int ly = y / step;
            // The fraction across the cell is in [0, 1): y 12 with step 16 gives 0.75, which
            // smooths to 0.84375.
            float fy = smooth((y % step) / (float) step);
            for (int x = 0; x < width; x++) {
                int lx = x / step;
                float fx = smooth((x % step) / (float) step);
                int i = ly * latticeW + lx;
                // Blends along x in the upper lattice row; the next line does the same in the
                // lower row, and the result is then blended along y and added to the sum.
                float top = lattice[i] + (lattice[i + 1] - lattice[i]) * fx;
                float bottom = lattice[i + latticeW] + (lattice[i + latticeW + 1] - lattice[i + latticeW]) * fx;
                sum[y * width + x] += top + (bottom - top) * fy;
            }
        }
    }

    /** Smoothstep, so the octave has no creases along the lattice lines. */
    private static float smooth(float t) {
        // Gives 0 at t 0, 1 at t 1 and 0.5 at t 0.5, with zero slope at both ends.
        return t * t * (3.0f - 2.0f * t);
    }
}
