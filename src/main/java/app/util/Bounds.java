package app.util;

/**
 * A growable list of ints.
 */
public class Bounds {

    private int[] values;
    private int count;
    private final int growth;

    public Bounds(int capacity, int growth) {
        this.values = new int[capacity];
        this.growth = growth;
    }
}
