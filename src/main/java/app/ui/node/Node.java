/*
 * Base for named scene nodes: it stores a parent container, a resource object, a hash and a name
 * on top of its flags. destroy runs the onDestroy hook, then destroys the resource if it is
 * Destroyable, then sets flag 4. Incoming int values go to onStatusChanged, and readFrom hands
 * loading to the binary loader.
 */
package app.ui.node;

import app.core.FlaggedObject;
import app.loader.AbstractBinaryLoader;
import app.naming.Hashed;
import app.naming.NameHasher;
import app.meta.Named;
import app.util.Copyable;
import app.util.Destroyable;
import app.util.IntListener;

import java.io.DataInput;
import java.io.IOException;

public class Node extends FlaggedObject implements Named, Hashed, IntListener, Destroyable, Copyable {

    private final NodeContainer parent;
    Object resource;
    private int hash;
    private String name;

    public Node(int flags) {
        this(null, flags, 0);
    }

    /**
     * The copy shares the same resource object and parent.
     */
    public Node(Node other) {
        super(other);
        this.parent = other.parent;
        this.resource = other.resource;
        this.hash = other.hash;
        this.name = other.name;
    }

    public Node(NodeContainer parent, int flags) {
        this(parent, flags, 0);
    }

    public Node(NodeContainer parent, int flags, int flags2) {
        super(flags, flags2);
        // The hash is a fixed default until setHash or updateHash replaces it.
        this.hash = 589505315;
        this.parent = parent;
        setFlags(3);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public Object copy() {
        return new Node(this);
    }

    @Override
    public void destroy() {
        // The hook runs before the resource goes; a resource that is not Destroyable is kept.
        onDestroy();
        if (resource instanceof Destroyable) {
            ((Destroyable) resource).destroy();
            resource = null;
        }
        // Flag 4 is the one isMarkedDirty reports, so it answers true after destroy.
        setFlags(4);
    }

    @Override
    public final int getHash() {
        return hash;
    }

    @Override
    public void onValue(int status) {
        onStatusChanged(status);
    }

    /**
     * Applies animated values to a property by id; false when the node has no such property.
     */
    public boolean applyValue(int property, float[] values) {
        return false;
    }

    public void appendName(String suffix) {
        if (name != null) {
            // Does nothing while the name is null.
            setName(name + suffix);
        }
    }

    public final NodeContainer getParent() {
        return parent;
    }

    public final boolean isMarkedDirty() {
        return hasFlags(4);
    }

    protected void onDestroy() {
    }

    protected void onStatusChanged(int status) {
    }

    public void readFrom(DataInput in, AbstractBinaryLoader loader) throws IOException {
        loader.convertItem(1, this, in);
    }

    public void setHash(int hash) {
        this.hash = hash;
    }

    /**
     * setName and appendName leave the hash alone, so call this after renaming.
     */
    public void updateHash() {
        setHash(NameHasher.hash(this.name));
    }
}
