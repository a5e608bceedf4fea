/*
 * Gives the wall-clock time through one shared instance that can be passed in where a clock is
 * needed.
 */
package time;

/**
 * The source of the current time in milliseconds.
 */
public class ClockProvider {

    private static final ClockProvider instance = new ClockProvider();

    public static ClockProvider getInstance() {
        return instance;
    }

    /**
     * Not final, so a subclass passed in place of the instance can supply another time.
     */
    public long currentTime() {
        return System.currentTimeMillis();
    }
}
