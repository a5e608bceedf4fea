/*
 * Holds a run of count parts placed linearly; the constructor fills only count and start, and set
 * replaces all four fields.
 */
package app.layout;

/**
 * A run of count indices: the first is start, and part i lies at offset + i * step.
 */
public class Bounds {

    private int start;
    private int count;
    private int offset;
    private int step;

    /**
     * Offset and step stay zero until set is called, so every part lies at 0.
     */
    public Bounds(int count, int start) {
        this.count = count;
        this.start = start;
    }

    public void set(int start, int count, int offset, int step) {
        this.start = start;
        this.count = count;
        this.offset = offset;
        this.step = step;
    }

    public int getCount() {
        return count;
    }

    public int getStart() {
        return start;
    }

    /**
     * For example, offset 10 and step 4 put part 3 at 10 + 3 * 4 = 22; part is not checked against
     * count.
     */
    public int getOffsetAt(int part) {
        return offset + part * step;
    }
}
