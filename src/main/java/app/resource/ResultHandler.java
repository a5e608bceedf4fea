package app.resource;

/**
 * Receives a slot's results in place of onResult's own handling while it is set on the slot.
 */
public interface ResultHandler {
    void handleResult(ResourceSlot slot, int type, Object result);
}
