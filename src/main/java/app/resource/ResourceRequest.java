/*
 * Tracks one request by type, name and slot index. A type of -1 turns tryResolve and setHeld into
 * no-ops, and a slot of -1 means nothing is held.
 */
package app.resource;

import ui.ref.Attachable;

/*
 * Wraps a named resource in a bank: holding it loads a slot, resolving
 * takes and attaches the slot's value, and releasing frees the slot again.
 */
public class ResourceRequest {
    private Object value;
    private int type;
    private String name;
    private int slot;

    public ResourceRequest(final int type, final String name) {
        this.slot = -1;
        this.type = type;
        this.name = name;
    }

    /**
     * Succeeds once per hold: after a value is taken it returns false until setHeld(false) clears
     * it. Attaching calls the value's own onAttach and leaves the slot's reference count
     * unchanged.
     */
    public boolean tryResolve(final ResourceBank resourceBank) {
        if (this.type == -1 || this.slot == -1) {
            return false;
        }
        if (this.value != null) {
            return false;
        }
        final Object slotValue = resourceBank.getSlotValue(this.slot);
        if (slotValue instanceof Attachable) {
            ((Attachable)slotValue).onAttach();
        }
        this.value = slotValue;
        return true;
    }
    
    public final Object getValue() {
        return this.value;
    }
    
    public void setValue(final Object value) {
        this.value = value;
    }
    
    public void setHeld(final ResourceBank resourceBank, final boolean b) {
        if (this.type == -1) {
            return;
        }
        if (b) {
            if (this.value == null) {
                // Flag 1 queues the load for a later sweep instead of loading now.
                this.slot = resourceBank.loadResource(this.name, this.type, 1);
            }
        }
        else if (this.slot != -1) {
            resourceBank.release(this.slot, true);
            this.value = null;
            this.slot = -1;
        }
    }
}
