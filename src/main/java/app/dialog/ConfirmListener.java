/*
 * Callback for a yes/no prompt, with confirmed true for yes.
 */
package app.dialog;

/**
 * Receives the answer to a yes/no prompt.
 */
public interface ConfirmListener {
    void onConfirm(boolean confirmed);
}
