/*
 * Callback for observers passed a ResourceBank that has changed.
 */
package app.resource;

public interface BankListener {
    void onBankChanged(ResourceBank bank);
}
