/*
 * Declares one accessor for an int level id.
 */
package text;

/**
 * Something identified by a level (cell) id.
 */
public interface Labeled {
    int getLevelId();
}
