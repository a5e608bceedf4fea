/*
 * Checked exception that carries only an integer status code and no message.
 */
package dialog;

public final class StatusException extends Exception {
    public final int statusCode;

    public StatusException(int statusCode) {
        this.statusCode = statusCode;
    }
}
