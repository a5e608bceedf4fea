/*
 * Holds three ints (flag bits, type and subtype) behind many accessors, several of them aliases.
 * setFlag, setFlags, addFlag and addMask all OR bits in. clearFlag, clearFlags, refresh and
 * removeMask all clear them. getFlags and getMask read the same word.
 */
package app.action;

/**
 * Base of small flagged objects (actions, rules, level cells, resource slots): one int of flag
 * bits, also read as a mask, plus a type and a subtype.
 */
public class BaseAction {
    private int flags;
    private int type;
    private int subtype;

    public BaseAction() {
    }

    /**
     * Copies the flags, type and subtype of other.
     */
    public BaseAction(BaseAction other) {
        this.flags = other.flags;
        this.type = other.type;
        this.subtype = other.subtype;
    }

    public int getFlags() {
        return this.flags;
    }

    /** True when every bit of mask is set. */
    public final boolean hasFlag(int mask) {
        // With flags 6 (binary 110), mask 2 gives true and mask 3 gives false since the lowest bit
        // is clear; mask 0 always gives true.
        return (this.flags & mask) == mask;
    }

    /** The same test as hasFlag. */
    public final boolean has(int mask) {
        return hasFlag(mask);
    }

    /** True when any bit of mask is set. */
    public final boolean hasAnyFlag(int mask) {
        // With flags 6, mask 3 gives true because one shared bit is enough; mask 0 always gives
        // false.
        return (this.flags & mask) != 0;
    }

    public final void setFlag(int mask) {
        this.flags |= mask;
    }

    /** Adds the bits of mask; bits already set stay set. */
    public final void setFlags(int mask) {
        this.flags |= mask;
    }

    public final void addFlag(int mask) {
        this.flags |= mask;
    }

    public final void clearFlag(int mask) {
        // AND with the complement clears only the bits of mask and leaves every other bit as it
        // was.
        this.flags &= ~mask;
    }

    public final void clearFlags(int mask) {
        this.flags &= ~mask;
    }

    /** Resets the bits of mask so they can be worked out again. */
    public final void refresh(int mask) {
        this.flags &= ~mask;
    }

    /** The flag bits read as a mask of capabilities. */
    public final int getMask() {
        return this.flags;
    }

    public final boolean hasMask(int mask) {
        return hasFlag(mask);
    }

    public final void addMask(int mask) {
        this.flags |= mask;
    }

    public final void removeMask(int mask) {
        this.flags &= ~mask;
    }

    public int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getSubtype() {
        return this.subtype;
    }

    public final void setSubtype(int subtype) {
        this.subtype = subtype;
    }
}
