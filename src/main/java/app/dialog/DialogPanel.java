package app.dialog;

/**
 * A scene shown as a modal dialog over the game. When one reports code 3 at phase 2 (closed),
 * the game scene lays out its panels again.
 */
public interface DialogPanel {
}
