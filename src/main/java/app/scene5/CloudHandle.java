/*
 * Marker interface that adds nothing beyond Connectable's isConnected check.
 */
package app.scene5;

public abstract interface CloudHandle extends Connectable
{
}
