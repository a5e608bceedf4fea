package widget;

/**
 * One action of a Payload.
 */
@Deprecated
public abstract class Action {
}
