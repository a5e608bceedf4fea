/*
 * Immutable record of a level objective, set once by the constructor; what targetId and seconds
 * mean depends on kind.
 */
package app.game.combat;

/**
 * Per-level objective. kind 0 destroys every unit, 1 and 4 destroy all units of targetId, 2 does
 * the same with the target hidden from radar, and 3 survives for seconds.
 */
public class Upgrade {
    public final int kind;
    public final int targetId;
    public final int seconds;

    public Upgrade(int kind, int targetId, int seconds) {
        this.kind = kind;
        this.targetId = targetId;
        this.seconds = seconds;
    }
}
