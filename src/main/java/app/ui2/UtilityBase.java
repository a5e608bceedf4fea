/*
 * A base for static helper classes; the protected constructor allows construction only through
 * subclasses.
 */
package app.ui2;

/**
 * Base of the static helper classes of the game's screens; they are not instantiated.
 */
public abstract class UtilityBase
{
    protected UtilityBase()
    {
    }
}
