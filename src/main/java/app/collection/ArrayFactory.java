/*
 * Declares the one call a list uses to make a backing array of a given length.
 */
package app.collection;

/**
 * Makes the backing arrays of an EntityList, so that its toArray() result may be cast to the
 * array type the factory makes.
 */
public interface ArrayFactory {
    Object[] newArray(int length);
}
