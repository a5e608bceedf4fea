package store;

/**
 * The party that handles a product update; carried with the update with its payload.
 */
public interface UpdateHandler {
}
