/*
 * Stores the keyframe data a Transformable animates with. setSize fixes the number of keyframes
 * and of values per keyframe, setKeyframes supplies the arrays, and getKeyframeTime and
 * getKeyframeValue read them back by keyframe index. The interpolation, repeat mode, duration and
 * valid range are settings that are stored and returned unchanged.
 */
package app.object3d;

import app.loader.AbstractBinaryLoader;
import app.ui.node.Node;
import java.io.DataInput;
import java.io.IOException;

/**
 * A keyframe sequence of an animation (type 200): keyframe times with a fixed number of values
 * each, the interpolation and repeat mode, the duration and the range of keyframes in use.
 */
public class VertexBufferObject extends Node {
    private int keyframeCount;
    private int componentCount;
    private int interpolation;
    private int repeatMode;
    private int duration;
    /**
     * The arrays are empty until setKeyframes, so reading a keyframe time before then throws.
     */
    private int[] times = new int[0];
    private float[] values = new float[0];
    private int validFirst;
    private int validLast;

    public VertexBufferObject() {
        super(null, 200, 0);
    }

    protected VertexBufferObject(VertexBufferObject src) {
        super(src);
        this.keyframeCount = src.keyframeCount;
        this.componentCount = src.componentCount;
        this.interpolation = src.interpolation;
        this.repeatMode = src.repeatMode;
        this.duration = src.duration;
        // The arrays are cloned, so changing a copy's keyframe data leaves the source untouched.
        this.times = src.times.clone();
        this.values = src.values.clone();
        this.validFirst = src.validFirst;
        this.validLast = src.validLast;
    }

    @Override
    public Object copy() {
        return new VertexBufferObject(this);
    }

    /** Sets the number of keyframes and of values per keyframe; the range in use is all of them. */
    public void setSize(int keyframes, int components) {
        this.keyframeCount = keyframes;
        this.componentCount = components;
        this.validFirst = 0;
        // Zero keyframes leave validLast at -1, an empty range. setSize does not resize the
        // arrays, so setKeyframes must supply at least keyframes times and keyframes * components
        // values.
        this.validLast = keyframes - 1;
    }

    public final int getKeyframeCount() {
        return keyframeCount;
    }

    public final int getComponentCount() {
        return componentCount;
    }

    public void setDecodingBaseType(int interpolation) {
        this.interpolation = interpolation;
    }

    public final int getInterpolation() {
        return interpolation;
    }

    public void setWeightSize(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public final int getRepeatMode() {
        return repeatMode;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public final int getDuration() {
        return duration;
    }

    /** Sets the keyframe times and their values, componentCount values per keyframe. */
    public void setKeyframes(int[] times, float[] values) {
        // The arrays are stored by reference, not copied, so later changes to the caller's arrays
        // show up here.
        this.times = times;
        this.values = values;
    }

    public final int getKeyframeTime(int index) {
        return times[index];
    }

    /** Copies the values of a keyframe into out. */
    public final void getKeyframeValue(int index, float[] out) {
        // Values are packed keyframe by keyframe: with 3 components, keyframe 2 copies values[6]
        // through values[8]; out must hold componentCount entries.
        System.arraycopy(values, index * componentCount, out, 0, componentCount);
    }

    public void setValidRange(int first, int last) {
        this.validFirst = first;
        this.validLast = last;
    }

    public final int getValidRangeFirst() {
        return validFirst;
    }

    public final int getValidRangeLast() {
        return validLast;
    }

    @Override
    public void readFrom(DataInput in, AbstractBinaryLoader loader) throws IOException {
        super.readFrom(in, loader);
        loader.convertItem(200, this, in);
    }
}
