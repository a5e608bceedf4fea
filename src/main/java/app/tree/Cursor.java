/*
 * A Visitable that can also step into a child by index and back out.
 */
package app.tree;

public interface Cursor extends Visitable {
    int childCount();

    void ascend();

    void descend(int childIndex);
}
