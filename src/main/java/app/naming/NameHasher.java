/*
 * Only null maps to UNSET; every other name, however short, goes through String.hashCode, so equal
 * names always hash equally.
 */
package app.naming;

/**
 * The hash of a name, as nodes are looked up by: the string's hash code; a missing name hashes
 * to 0x23232323 ("####"), the value of a node that has no hash.
 */
public abstract class NameHasher {

    public static final int UNSET = 0x23232323;

    public static int hash(String name) {
        return name == null ? UNSET : name.hashCode();
    }
}
