package app.behavior;

/**
 * Where a behavior reads its course from, by time in milliseconds.
 */
public interface BehaviorSource {

    /** The value of the behavior at the time. */
    float valueAt(int time);
}
