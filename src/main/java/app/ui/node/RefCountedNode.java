/*
 * Counts attachments and destroys the node when a detach brings the count to zero while flag 16 is
 * set, which the constructors set.
 */
package app.ui.node;

import ui.ref.Attachable;

public abstract class RefCountedNode extends Node implements Attachable {
    private short refCount;

    protected RefCountedNode(NodeContainer parent, int id) {
        this(parent, id, 0);
    }

    protected RefCountedNode(NodeContainer parent, int flags, int id) {
        super(parent, flags, id);
        setFlags(16);
    }

    protected RefCountedNode(RefCountedNode other) {
        super(other);
        // A copy starts with no attachments.
        this.refCount = 0;
    }

    public final int getRefCount() {
        return refCount;
    }

    @Override
    public int onDetach() {
        refCount--;
        // Only reaching exactly zero destroys; the count is a short.
        if (refCount == 0 && hasFlags(16)) {
            destroy();
        }
        return refCount;
    }

    @Override
    public int onAttach() {
        refCount += 1;
        return refCount;
    }
}
