/*
 * Nothing leaves the device: every callback only logs through Diagnostics.emit, with no detail for
 * flush, start and stop.
 */
package stubs;

import analytics.SessionTracker;
import app.log.Diagnostics;
import app.resource.ResourceBank;

/**
 * Stands in for the analytics service behind SessionTracker, which cannot be reached here: each
 * event, screen view, flush, start and stop is written to the game's log instead.
 */
public class AnalyticsLog extends SessionTracker {

    public AnalyticsLog(ResourceBank store) {
        super(store);
    }

    @Override
    public void onEvent(String category, String action, String label, int count) {
        Diagnostics.emit("Analytics", "event", category + " " + action + " " + label + " " + count);
    }

    @Override
    protected void onView(String screen) {
        Diagnostics.emit("Analytics", "view", screen);
    }

    @Override
    protected void onFlush() {
        Diagnostics.emit("Analytics", "flush", null);
    }

    @Override
    protected void onStart() {
        Diagnostics.emit("Analytics", "start", null);
    }

    @Override
    protected void onStop() {
        Diagnostics.emit("Analytics", "stop", null);
    }
}
