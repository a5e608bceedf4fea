/*
 * Lets a Queue store and clear the id it hands to an object.
 */
package batch;

/**
 * Holds one object id handed out by a Queue; -1 means it has none.
 */
public interface Listener {

    int getIndex();

    void setIndex(int index);
}
