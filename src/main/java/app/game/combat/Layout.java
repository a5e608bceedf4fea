/*
 * An immutable wave description with one counter per flying enemy kind. draw adds to a DrawList
 * the enemy key of every kind with a positive count, and reserve is only stored here.
 */
package app.game.combat;

import app.draw.DrawList;

/**
 * Per-level wave: how many enemies of each flying kind are generated, and how many of them are
 * live at once (reserve). The counts are indexed by enemy kind (see TargetType).
 */
public class Layout {
    public final int reserve;
    public final int count1;
    public final int count2;
    public final int count3;
    public final int count4;
    public final int count5;
    public final int count6;
    public final int count7;
    public final int count9;
    public final int count14;
    public final int count18;

    public Layout(int reserve, int count1, int count2, int count3, int count4, int count5, int count6,
            int count7, int count9, int count14, int count18) {
        this.reserve = reserve;
        this.count1 = count1;
        this.count2 = count2;
        this.count3 = count3;
        this.count4 = count4;
        this.count5 = count5;
        this.count6 = count6;
        this.count7 = count7;
        this.count9 = count9;
        this.count14 = count14;
        this.count18 = count18;
    }

    /**
     * Adds the enemy key (20006, kind) of every kind this wave generates, once each.
     */
    public void draw(DrawList dl) {
        // Kinds that have no field here, such as 0 or 8, are never added by a wave.
        put(dl, 1, count1);
        put(dl, 2, count2);
        put(dl, 3, count3);
        put(dl, 4, count4);
        put(dl, 5, count5);
        put(dl, 6, count6);
        put(dl, 7, count7);
        put(dl, 9, count9);
        put(dl, 14, count14);
        put(dl, 18, count18);
    }

    private static void put(DrawList dl, int kind, int count) {
        // Zero or negative counts add nothing. The contains check keeps a key already in the list
        // from being put twice, for example when another wave added the same kind earlier.
        if (count > 0 && !dl.contains(20006, kind))
            dl.put(20006, kind);
    }
}
