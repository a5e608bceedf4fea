/*
 * Base for render elements that own a vertex buffer, an optional parent group and a linked-list
 * pointer, all tracked through an int bit set. Elements made from a template copy its flags, take
 * a writable buffer and either copy the group or share it. Tearing down with destroy or setContent
 * goes through releaseContent, which either destroys the buffer or only unlinks this element,
 * depending on bit 4. updateContentState links or unlinks the element from a shared buffer as it
 * turns active or inactive.
 */
package app.render;

import app.util.Copyable;
import app.util.Destroyable;

import gui.element.Texture;

import app.math.SizeChecks;

import app.meta.Named;

import app.core.FlagUtil;

import ui.ref.RefUtil;

public abstract class ElementBase implements Destroyable, Copyable, LinkedNode, Named {
    protected VertexBuffer content;
    protected final RenderPipeline owner;
    protected final short typeCode;
    protected int flags;
    private ParentElement group;
    private LinkedNode parent;
    private String name;

    /**
     * Makes a copy from a template. A group with bit 8 set is shared with the template; any other
     * group is copied. Either way, the group gets onAttach.
     */
    public ElementBase(ElementBase template) {
        owner = template.owner;
        typeCode = template.typeCode;
        flags = template.flags;
        content = VertexBuffer.getWritable(template.content, true);
        if (template.group != null) {
            group = !template.group.hasFlag(8) ? (ParentElement) template.group.copy() : template.group;
            group.onAttach();
        }
    }

    /**
     * Only this constructor sets bit 4, so an element built here owns its buffer and
     * releaseContent destroys it.
     */
    protected ElementBase(RenderPipeline owner, int id) {
        this.owner = owner;
        this.typeCode = (short) id;
        setFlags(4);
    }

    /**
     * Returns false when either holder has no element; otherwise the result depends on type code,
     * group children and bit 128.
     */
    public static final boolean areCompatible(ElementHolder h1, ElementHolder h2) {
        ElementBase e1 = h1.getElement(), e2 = h2.getElement();
        return e1 != null && e2 != null && e1.isEquivalentTo(e2);
    }

    @Override
    public final String getName() {
        return name;
    }

    /**
     * The linked-list successor is kept in the field named parent, and setNext writes the same
     * field.
     */
    @Override
    public LinkedNode next() {
        return parent;
    }

    @Override
    public void setActive(boolean value) {
        this.flags = FlagUtil.setBit(flags, 4, value);
    }

    @Override
    public boolean isActive() {
        return (flags & 4) != 0;
    }

    @Override
    public void destroy() {
        // The buffer is released before the group is detached. The content field keeps its
        // reference afterwards.
        if (content != null) {
            releaseContent(content);
        }
        if (group != null) {
            setGroup(null);
        }
    }

    @Override
    public void setNext(LinkedNode node) {
        this.parent = node;
    }

    /**
     * If this element owns the buffer (bit 4), the buffer is destroyed. If the buffer has bit 256
     * set, only this element's link is removed. Otherwise nothing happens.
     */
    protected void releaseContent(VertexBuffer data) {
        if (hasFlag(4)) {
            data.destroy();
        } else if (data.hasFlag(256)) {
            data.removeLink(this);
        }
    }

    public final ParentElement getGroup() {
        return group;
    }

    public final boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }

    /**
     * Returns false unless bit 128 is set and a texture is given. Both width and height must then
     * pass SizeChecks.isPowerOfTwo.
     */
    protected boolean hasValidSize(Texture tex) {
        if (!hasFlag(128) || tex == null) {
            return false;
        }
        int w = tex.getWidth(), h = tex.getHeight();
        return SizeChecks.isPowerOfTwo(w) && SizeChecks.isPowerOfTwo(h);
    }

    public boolean isEquivalentTo(ElementBase other) {
        if (typeCode != other.typeCode || !group.hasSameChildren(other.group)) {
            return false;
        }
        return this.hasFlag(128) == other.hasFlag(128);
    }

    /**
     * Only buffers with bit 256 set are affected. Activating adds a link to this element and
     * deactivating removes it.
     */
    public void updateContentState(boolean active) {
        if (content != null && content.hasFlag(256)) {
            if (active) {
                content.addLink(this, false);
            } else {
                content.removeLink(this);
            }
        }
    }

    public final void setGroup(ParentElement value) {
        // RefUtil.replaceAttached handles the old and new groups, and its result becomes the
        // stored group. Passing null detaches.
        this.group = (ParentElement) RefUtil.replaceAttached(this.group, value);
    }

    /**
     * ORs the bits in, so this can set flags but never clear them.
     */
    public void setFlags(int value) {
        this.flags |= value;
    }

    /**
     * The previous buffer is released by the same ownership rules as destroy before the new one is
     * stored. The new buffer may be null.
     */
    protected final void setContent(VertexBuffer data) {
        if (this.content != null) {
            releaseContent(this.content);
        }
        this.content = data;
    }
}
