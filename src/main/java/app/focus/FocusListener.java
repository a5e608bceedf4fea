/*
 * Callback that receives each focus change as a FocusEvent.
 */
package app.focus;

/**
 * Hears of focus changes.
 */
public interface FocusListener {

    void onFocus(FocusEvent event);
}
