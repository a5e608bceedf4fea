/*
 * Samples keyframes at a time. A looping clip first wraps the time; times before the first key or
 * after the last give those keys' values, and times between blend the two keys around them.
 */
package app.anim;

/**
 * A keyframed animation of one property: values at key times, linearly interpolated. Type 1
 * loops over its duration, type 2 plays once and then holds its last value.
 */
public class Clip {

    private final int type;
    private final int[] times;
    private final float[][] values;

    /** times must rise and start at 0; values[i] holds the property's values at times[i]. */
    public Clip(int type, int[] times, float[][] values) {
        this.type = type;
        this.times = times;
        this.values = values;
    }

    public final int getType() {
        return type;
    }

    /** The time of the last key. */
    public final int getDuration() {
        return times[times.length - 1];
    }

    public final int getValueCount() {
        return values[0].length;
    }

    /** Writes the values at time t (clip time, from 0) to out. */
    public void sample(int t, float[] out) {
        int duration = getDuration();
        if (type == 1 && duration > 0) {
            // A t equal to the duration wraps to 0 and shows the first key; a negative t stays
            // negative and falls to the first key below.
            t %= duration;
        }
        if (t <= times[0]) {
            // Only out.length values are copied, so out must be no longer than each key's array.
            System.arraycopy(values[0], 0, out, 0, out.length);
            return;
        }
        int last = times.length - 1;
        if (t >= times[last]) {
            System.arraycopy(values[last], 0, out, 0, out.length);
            return;
        }
        int k = 0;
        while (times[k + 1] <= t) {
            k++;
        }
        // With times 0, 100, 200 and t 150, k is 1 and f is 0.5, so each output lies halfway
        // between values[1] and values[2].
        float f = (float) (t - times[k]) / (times[k + 1] - times[k]);
        for (int i = 0; i < out.length; i++) {
            out[i] = values[k][i] + (values[k + 1][i] - values[k][i]) * f;
        }
    }
}
