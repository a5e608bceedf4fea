package store;

/**
 * The store as the game screens hold it; the same as {@link Store}.
 */
public interface ResourceStore extends Store {
}
