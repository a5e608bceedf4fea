/*
 * Derives the tag of a repeated entry by adding the occurrence to the base tag.
 */
package tags;

/**
 * Tag arithmetic: the tags of repeated entries follow their base tag.
 */
public final class Tags {

    private Tags() {
    }

    /** The tag of the occurrence'th entry under tag. */
    public static int indexed(int tag, int occurrence) {
        // Tag 100 with occurrence 2 gives 102. Nothing is checked, so large values can overflow
        // int.
        return tag + occurrence;
    }
}
