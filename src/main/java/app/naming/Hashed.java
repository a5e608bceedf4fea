/*
 * Declares one getter for the int hash that identifies an object.
 */
package app.naming;

/**
 * Something identified by an int hash.
 */
public interface Hashed {

    int getHash();
}
