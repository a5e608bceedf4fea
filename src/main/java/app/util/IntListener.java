package app.util;

/**
 * Implemented by objects that are listening for events based on integer
 * values.
 */
public interface IntListener {

    /**
     * Receives the value passed to NotifierUtil.notifyAll.
     */
    void onValue(int value);
}
