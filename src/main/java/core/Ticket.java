package core;

/**
 * An object that takes flag bits from outside, e.g. a render context told to reset its state.
 */
public interface Ticket {

    void addFlags(int flags);
}
