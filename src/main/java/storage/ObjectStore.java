package storage;

/**
 * An empty holder; RefUtil keeps one instance.
 */
public class ObjectStore {
}
