/*
 * Throttles callers so tryAcquire succeeds at most once per interval, timed by the shared clock;
 * setInterval and tryAcquire use one lock, so a changed interval applies from the next check.
 */
package app.throttle;

import time.ClockProvider;

public final class RateLimiter {
    private final Object lock = new Object();
    private long interval;
    /**
     * Starts at Long.MIN_VALUE so the first tryAcquire passes for any non-negative interval.
     */
    private long lastAllowedTime = Long.MIN_VALUE;

    public RateLimiter(long interval) {
        this.interval = interval;
    }

    public final void setInterval(long interval) {
        synchronized (lock) {
            this.interval = interval;
        }
    }

    // Allows a call only once the interval has passed since the last allowed one.
    public final boolean tryAcquire() {
        boolean allowed;
        synchronized (lock) {
            long now = ClockProvider.getInstance().currentTime();
            if (lastAllowedTime + interval <= now) {
                lastAllowedTime = now;
                allowed = true;
            } else {
                allowed = false;
            }
        }
        return allowed;
    }
}
