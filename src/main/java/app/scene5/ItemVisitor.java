/*
 * Callback that receives one ItemHolder at a time and returns a boolean.
 */
package app.scene5;

public interface ItemVisitor {
    boolean visit(final ItemHolder p0);
}
