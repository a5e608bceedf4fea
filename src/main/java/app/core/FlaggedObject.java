/*
 * Keeps a type and subtype fixed at construction, plus a growable array of int flag words that
 * many aliased methods expose. Every reader goes through getFlags, which treats a word beyond the
 * array as 0, and every writer goes through put, which grows the array before storing. The private
 * helpers set, clear, setIf, all and any build on those two, and each public alias forwards to
 * exactly one helper. A copy gets its own clone of the words, so later changes to one object never
 * show in the other.
 */
package app.core;

/**
 * The base of nodes and factories: a type and subtype fixed at construction, and a set of
 * indexed flag words. The one-argument forms work on word 0; the others take the word index
 * first. "has" tests need every given bit, "hasAny" tests need one of them. The tree calls the
 * same few operations under many names, all of which are kept here.
 */
public abstract class FlaggedObject {

    /**
     * Fixed at construction; getType and kind both return it.
     */
    private final int type;
    /**
     * Fixed at construction; getId, getSubtype and getSubKind all return it.
     */
    private final int subtype;
    /**
     * Never null and never shorter than one word; only put replaces it, and only with a longer
     * array.
     */
    private int[] words;

    /**
     * Gives type 0 and subtype 0.
     */
    protected FlaggedObject() {
        this(0, 0);
    }

    protected FlaggedObject(int type, int subtype) {
        this.type = type;
        this.subtype = subtype;
        // getMode runs here, before a subclass's own field initializers, so an override must not
        // depend on them; a result of 0 or less still gives one word.
        this.words = new int[Math.max(getMode(), 1)];
    }

    protected FlaggedObject(FlaggedObject other) {
        this.type = other.type;
        this.subtype = other.subtype;
        // Cloned, not shared: setting a bit on the copy leaves the source's words unchanged.
        this.words = other.words.clone();
    }

    /** The number of flag words made at construction; more are added when an index needs them. */
    protected int getMode() {
        // Eight words cover indexes 0 to 7 without growing the array.
        return 8;
    }

    public int getType() {
        return type;
    }

    public int kind() {
        return type;
    }

    public int getId() {
        return subtype;
    }

    public int getSubtype() {
        return subtype;
    }

    public int getSubKind() {
        return subtype;
    }

    // ---- the operations ----

    /** The flag word at index. */
    public int getFlags(int index) {
        // A negative index passes this test and makes the array access throw. Example: with 8
        // words, getFlags(12) returns 0 and does not grow the array.
        return index < words.length ? words[index] : 0;
    }

    private void put(int index, int value) {
        // The array grows to exactly index + 1 words, with the old words copied and new words
        // starting at 0. Example: with 8 words, put(10, 4) leaves 11 words, and word 10 holds 4.
        if (index >= words.length) {
            int[] larger = new int[index + 1];
            System.arraycopy(words, 0, larger, 0, words.length);
            words = larger;
        }
        words[index] = value;
    }

    private void set(int index, int bits) {
        put(index, getFlags(index) | bits);
    }

    private void clear(int index, int bits) {
        // Goes through put even when the index is beyond the array, so clearing a word that does
        // not exist still grows the array and stores 0.
        put(index, getFlags(index) & ~bits);
    }

    private void setIf(int index, int bits, boolean on) {
        if (on) set(index, bits);
        else clear(index, bits);
    }

    private boolean all(int index, int bits) {
        // Every bit of bits must be set, so bits 0 always gives true. Example: word 6 (0b0110)
        // tested with bits 10 (0b1010) gives false.
        return (getFlags(index) & bits) == bits;
    }

    private boolean any(int index, int bits) {
        // Any one bit is enough, so bits 0 always gives false; word 6 tested with bits 10 gives
        // true.
        return (getFlags(index) & bits) != 0;
    }

    // ---- reading ----

    public int getFlagsAt(int index) { return getFlags(index); }
    /**
     * Each reader here returns the word unchanged, and none of them grows the array.
     */
    public int getGroupFlags(int index) { return getFlags(index); }
    public int getBits(int index) { return getFlags(index); }
    public int getFlagBits(int index) { return getFlags(index); }
    public int getState(int index) { return getFlags(index); }
    public int getStateValue(int index) { return getFlags(index); }

    /**
     * The tests in this group need every given bit, through all.
     */
    public boolean hasFlags(int bits) { return all(0, bits); }
    public boolean hasFlag(int bits) { return all(0, bits); }
    public boolean hasFlagSet(int bits) { return all(0, bits); }
    public boolean isFlagSet(int bits) { return all(0, bits); }
    public boolean testFlag(int bits) { return all(0, bits); }
    public boolean isDirty(int bits) { return all(0, bits); }
    public boolean hasFlags(int index, int bits) { return all(index, bits); }
    public boolean hasFlag(int index, int bits) { return all(index, bits); }
    public boolean testFlag(int index, int bits) { return all(index, bits); }
    public boolean testFlags(int index, int bits) { return all(index, bits); }
    public boolean hasFlagsAt(int index, int bits) { return all(index, bits); }
    public boolean hasGroupFlags(int index, int bits) { return all(index, bits); }
    public boolean hasBits(int index, int bits) { return all(index, bits); }
    public boolean hasFlagMask(int index, int bits) { return all(index, bits); }
    public boolean hasMaskedFlags(int index, int bits) { return all(index, bits); }
    public boolean checkFlags(int index, int bits) { return all(index, bits); }
    public boolean isDirty(int index, int bits) { return all(index, bits); }

    /**
     * These tests need only one of the given bits, through any.
     */
    public boolean hasAnyFlag(int bits) { return any(0, bits); }
    public boolean hasAnyFlags(int bits) { return any(0, bits); }
    public boolean hasAnyFlags(int index, int bits) { return any(index, bits); }
    public boolean hasAnyMaskedFlag(int index, int bits) { return any(index, bits); }
    public boolean isDirtyMask(int index, int bits) { return any(index, bits); }

    /**
     * Whether word index marks event type as handled. Event types are bit masks (16 press, 32
     * release, 128 move...), so the word is a mask of them; mask 1 asks for any of type's bits.
     */
    public boolean hasHandler(int index, int type, int mask) {
        // Example: word 48 (press and release) tested with type 144 (press and move) gives true
        // for mask 1, and false for any other mask because move is not set.
        return mask == 1 ? any(index, type) : all(index, type);
    }

    // ---- setting bits ----

    public void setFlags(int bits) { set(0, bits); }
    /**
     * Each setter here ORs bits into the word and leaves its other bits as they were.
     */
    public void setFlag(int bits) { set(0, bits); }
    public void addFlags(int bits) { set(0, bits); }
    public void addFlag(int bits) { set(0, bits); }
    public void setDirty(int bits) { set(0, bits); }
    public void setFlagBits(int bits) { set(0, bits); }
    public void setFlags(int index, int bits) { set(index, bits); }
    public void setFlag(int index, int bits) { set(index, bits); }
    public void addFlags(int index, int bits) { set(index, bits); }
    public void applyFlags(int index, int bits) { set(index, bits); }
    public void setFlagsAt(int index, int bits) { set(index, bits); }
    public void setGroupFlags(int index, int bits) { set(index, bits); }
    public void setLayoutFlags(int index, int bits) { set(index, bits); }
    public void setProperty(int index, int bits) { set(index, bits); }
    public void setValue(int index, int bits) { set(index, bits); }
    public void setBits(int index, int bits) { set(index, bits); }
    public void setFlagBits(int index, int bits) { set(index, bits); }
    public void setOptions(int index, int bits) { set(index, bits); }
    public void setMaskedFlags(int index, int bits) { set(index, bits); }
    public void setFlagMask(int index, int bits) { set(index, bits); }
    public void setDirty(int index, int bits) { set(index, bits); }
    public void propagateDirty(int bits) { set(0, bits); }
    public void markModified(int bits) { set(0, bits); }
    public void setTypeCode(int bits) { set(0, bits); }

    /** Sets bit number bit (0 is the lowest) of the word at index. */
    public void setMode(int index, int bit) { set(index, 1 << bit); }

    // ---- clearing bits ----

    public void clearFlags(int bits) { clear(0, bits); }
    /**
     * Each clearer here ANDs the word with the complement of bits and leaves its other bits as
     * they were; clearing a bit that is not set changes nothing.
     */
    public void clearFlag(int bits) { clear(0, bits); }
    public void removeFlags(int bits) { clear(0, bits); }
    public void removeFlag(int bits) { clear(0, bits); }
    public void clearDirty(int bits) { clear(0, bits); }
    public void clearFlags(int index, int bits) { clear(index, bits); }
    public void clearFlag(int index, int bits) { clear(index, bits); }
    public void clearFlagsAt(int index, int bits) { clear(index, bits); }
    public void clearGroupFlags(int index, int bits) { clear(index, bits); }
    /**
     * Clears bits of the word at index, the same as clearFlags(index, bits).
     */
    public void setSlot(int index, int bits) { clear(index, bits); }
    public void clearDirty(int index, int bits) { clear(index, bits); }

    /** Clears the bits of the word and sets them again, so they read as newly set. */
    public void replaceFlags(int index, int bits) {
        // The word ends as its old value ORed with bits, the same result as setFlags(index, bits).
        clear(index, bits);
        set(index, bits);
    }

    // ---- setting or clearing by a condition ----

    public void setFlag(int bits, boolean on) { setIf(0, bits, on); }
    /**
     * Each form here sets bits when on is true and clears them when it is false.
     */
    public void setFlagIf(int bits, boolean on) { setIf(0, bits, on); }
    public void setFlagState(int bits, boolean on) { setIf(0, bits, on); }
    public void setLayoutFlag(int bits, boolean on) { setIf(0, bits, on); }
    public void setFlag(int index, int bits, boolean on) { setIf(index, bits, on); }
    public void updateFlags(int index, int bits, boolean on) { setIf(index, bits, on); }
    public void notifyChange(int index, int bits, boolean on) { setIf(index, bits, on); }
    public void updateFlagsAt(int index, int bits, boolean on) { setIf(index, bits, on); }

    // ---- whole words ----

    /** Replaces the word at index. */
    public void establishFlags(int index, int value) { put(index, value); }
    /**
     * These replace the whole word and drop any bits not in value. Example: word 2 holds 12; after
     * setState(2, 5) it reads 5.
     */
    public void setState(int index, int value) { put(index, value); }
    public void setPaintState(int index, int value) { put(index, value); }
    public void setIntParam(int index, int value) { put(index, value); }
    public void setIntProperty(int index, int value) { put(index, value); }
}
