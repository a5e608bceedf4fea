package app.render;

import app.geom.ScaleTransform;
import app.geom.Transform;
import app.graphics.Pixels;
import app.loader.AbstractBinaryLoader;
import app.log.Diagnostics;
import app.util.CopyUtil;
import ui.ref.RefUtil;
import java.io.DataInput;
import java.io.IOException;

/** A vertex buffer made of vertex attribute arrays, an index transform and
 * optional per-slot transforms.
 */

public class VertexBuffer extends CountedNode {

    /** The index transform, may be null */
    protected ScaleTransform indexBuffer;

    /** per-slot transforms, allocated on first use */
    protected ScaleTransform[] vertexBuffers;

    /** first node of the linked list */
    private LinkedNode firstLink;

    /** Counts the slot transforms that are not identity */
    protected short dirtyCount;
    /** Revision counter, bumped on every change */
    short revision;

    protected VertexArray[] attributes;

    protected int colorValue;

    protected int vertexCount;

	 /**
	  * Type 406 is also the item type readFrom asks the loader to convert.
	  */
	 protected VertexBuffer(RenderPipeline pipeline, int kind) {
		super(pipeline, 406);
		attributes = newAttributeArray(0);
		// set up kind bitmask
		addFlags(kind | 0x20);
        // -1 is 0xFFFFFFFF, opaque white in ARGB.
        colorValue = -1;
    }

	/* Copy constructor; attributes are shared, transforms are copied. */
	protected VertexBuffer(VertexBuffer src) {
		super(src);

		// The new array holds the source's own VertexArray objects, registered through
		// RefUtil.replaceItem; cloneAttributes swaps them for copies when a private set is needed.
		attributes = newAttributeArray(src.attributes.length);
		for(int i = 0;i < attributes.length;++i) {
			attributes[i] = (VertexArray)RefUtil.replaceItem(this, src.attributes[i], attributes[i]);
		}

        indexBuffer = (ScaleTransform)CopyUtil.copyOrNull(src.indexBuffer);

        // make an instance of each vertex buffer transform
        if(src.vertexBuffers != null) {
			allocateBuffers();
            for(int i = 0;i < vertexBuffers.length;++i)
                vertexBuffers[i] = (ScaleTransform)CopyUtil.copyOrNull(src.vertexBuffers[i]);
        }
        // Must follow allocateBuffers, which resets the count to 0.
        dirtyCount = src.dirtyCount;
        colorValue = src.colorValue;
		// revision is not copied, so the copy starts its own count.
		bumpRevision();

        vertexCount = src.vertexCount;
	}

    // returns a writable copy, or null for null
	public static VertexBuffer getWritable(VertexBuffer contentDesc, boolean makeWrite) {
		// Null stays null; otherwise the copy also gets copies of its attributes.
		return contentDesc == null ? null : contentDesc.cloneForWrite(makeWrite);
	}

	static VertexBuffer ensureFormat(VertexBuffer original, int compArraySize) {
		// make writable and type original
		original = getWritable(original, true);
		// obtain comp at index 0 (primary buffer)
        VertexArray main = original.getFirstAttribute();
		// if not mixed and different from requested, modify buffer
        short componentDataType = main.dataType;
        // Data type 4 is left as is; any other differing type is relaid out to the requested one,
        // keeping component and element counts.
        if(componentDataType != 4) {
            if(componentDataType != compArraySize) {
                main.setLayout(compArraySize, main.getComponentCount(), main.getElementCount());
			}
		}
        return original;
	}

    private LinkedNode findActiveLink() {
        for(LinkedNode cur = firstLink;cur != null;cur = cur.next()) {
            if(cur.isActive())
                return cur;
        }
        // no active link found
        return null;
    }

    /**
     * Size per type; unlisted types count as 1. Type 5 grows with the shift: a shift of 2 gives
     * 256.
     */
    public static int sizeOfType(int type, int strideShift) {
        switch(type) {
        case 2:
            return 2;
        case 3:
            return 4;
        case 4:
            return 32;
        case 5:
			return 64 << strideShift;
        case 6:
            return 8;
        case 7:
            return 16;
        default:
            return 1;
        }
    }

    private void allocateBuffers() {
        vertexBuffers = new ScaleTransform[getCapacity()];
        // no non-identity transforms at start
        dirtyCount = 0;
    }

    private boolean containsLink(LinkedNode node) {
        for(LinkedNode cur = firstLink;cur != null;cur = cur.next()) {
            if(cur == node)
                return true;
        }
        // link not found
        return false;
    }

    /**
     * A null or identity new transform resets the old one instead of dropping it, so an allocated
     * slot stays allocated. Null comes back only when oldbuf was null and newbuf is null or
     * identity.
     */
    private static ScaleTransform replaceBuffer(ScaleTransform oldbuf, ScaleTransform newbuf) {
        // copy the new transform into the old one, or reset the old one
        if(newbuf != null && !newbuf.isIdentity()) {
            if(oldbuf == null) {
                oldbuf = new ScaleTransform();
            }
            oldbuf.applyTransform(newbuf);
        }  else if(oldbuf != null) {
            oldbuf.reset();
        }
        return oldbuf;
    }

    /** Appends a node to the linked list and makes it the active one. */
    public void addLink(LinkedNode node, boolean detach) {
        // ignore nodes already linked
        if(!containsLink(node)) {
            // obtain the active link to append to
            LinkedNode active = findActiveLink();
            // The new node follows the active link, or replaces the head when none is active;
            // whatever followed that point is no longer in the chain.
            if(active== null) {
                firstLink = node;
            } else {
                active.setNext(node);
                active.setActive(false);
            }
            node.setNext(null);
            node.setActive(true);
        }
    }

    protected final VertexBuffer cloneForWrite(boolean canWrite) {
        // copy() shares attributes; cloneAttributes gives this copy its own, so writes do not
        // reach the source.
        VertexBuffer out = (VertexBuffer)copy();
        out.cloneAttributes();
        return out;
    }

    protected void cloneAttributes() {
        int i = 0;
        int n = attributes.length;
        while(i < n) {
            VertexArray orig = attributes[i];
            VertexArray shared = (VertexArray)CopyUtil.copyOrNull(orig);
            // replace buffer at specified index
            attributes[i] = (VertexArray)RefUtil.replaceItem(this, shared, orig);
            i++;
        }
    }

    public void clearData() {
        clearAttributes();
        // reset the index transform
        if(indexBuffer != null)
            setIndices(null);
        if(vertexBuffers != null) {
            int i = 0;
            while(i < vertexBuffers.length) {
                if(vertexBuffers[i] != null)
                    setBuffer(i, null);
                i++;
            }
        }
    }

    @Override
    public boolean applyValue(int type, float[] value) {
	    boolean success = super.applyValue(type, value);
	    if(!success) {
			int newRGB;
            switch(type) {
                // special color handling
	        case 18:
                newRGB = Pixels.argbFromFloats(0, value, 0);
                // Keeps the current alpha byte: with colorValue 0x80FFFFFF the new RGB is stored
                // under alpha 0x80.
                newRGB |= (colorValue & 0xFF000000);
	            setColor(newRGB);
	            return true;
            case 19:
                newRGB = ((int)(value[0] * 255)) << 24;
                newRGB |= (colorValue & 0x00FFFFFF);
                setColor(newRGB);
                return true;
            default:
                break;
            }
	    }
	    return success;
    }

    /**
     * Gets the vertex count times the stride of all attributes.
     */
    public int totalBytes()
	{
        // For 10 vertices and attribute strides of 12 and 8 this is 200.
        return vertexCount * countElements(true);
	}

    /**
     * getStride is the element count of the first attribute and acts as capacity: with 100
     * elements and 96 vertices, adding 5 gives -1. Otherwise the offset is the current end of
     * data, in totalBytes units.
     */
    public final int offsetFor(int elementCount) {
        // -1 when the elements do not fit
        if(vertexCount + elementCount > getStride())
            return -1;
        else
            return totalBytes();
    }

    /** Gets the current number of vertices.
     */
    public final int getVertexCount() {
        return vertexCount;
	}

    @Override
    public Object copy() {
        return new VertexBuffer(this);
    }

    public int countElements(boolean pad32) {
        int sum = 0;
        int i = 0;
        while(i < attributes.length) {
            sum += attributes[i].getStride(pad32);
            i++;
        }
        return sum;
    }

    protected final int getCapacity() {
		return getSurfaceRenderer().getMaxTextureUnits();
	}

    /** Gets the element count of the first attribute, or 0.
     */
    public final int getStride() {
		int capacity = 0;
        if(attributes.length > 0) {
            VertexArray strideCont = attributes[0];
			if(strideCont != null)
				capacity = strideCont.getElementCount();
		}
		return capacity;
	}

	public final VertexArray getFirstAttribute() {
		if(attributes.length == 0)
            return null;
        VertexArray main = attributes[0];
		// Null unless the first attribute has mode 1.
		if(main != null && main.requestedMode == 1)
			return main;
		else
			return null;
	}

	/** May be null */
	public final ScaleTransform getIndexBuffer() {
		return indexBuffer;
	}

    protected void refresh(int mode) {
        VertexArray old = getAttribute(mode);
		if(old != null) {
			float[] data = getDataOf(mode);
			
            int type = old.getDataType();
            // Type 4 data is written back in place; other types get a new attribute built from the
            // values read.
            if(type == 4) {
				setData(0, data, 0, getStride());
			} else {
                // rebuild the attribute from the read-back data
                VertexArray newCont = this.getPipeline().createVertexArrayOfCount(mode, data, old.getComponentCount(), old.getName());
				addAttribute(mode, newCont);
			}
		}
    }

	/**
	 * Null both for the head and for a node not in the chain.
	 */
	public LinkedNode findPreviousLink(LinkedNode node) {
        LinkedNode cur = firstLink;
        if(node == cur)
            return null;
        else {
            LinkedNode fwd;
            while(cur != null) {
                fwd = cur.next();
                if(fwd == node)
                    return cur;
                cur = fwd;
            }
            // sequence not found
            return null;
        }
    }

    /**
     * Mode 1 is read through the index transform and mode 2 with read mode 0; other modes use read
     * mode 1 without a transform. Null when no attribute of the mode exists.
     */
    public float[] getDataOf(int typeSymbol) {
        VertexArray target = getAttribute(typeSymbol);
        float[] output = null;
		if(target != null) {
            int readMode = 1;
            ScaleTransform selBufs = null;
			if(typeSymbol == 1)
				selBufs = indexBuffer;
			else if(typeSymbol == 2)
				readMode = 0;

			output = target.readFloatData(selBufs, readMode);
		}
		return output;
	}

    /**
     * Returns the attribute
     */
    public final VertexArray getAttribute(int mode) {
	    return getAttributeAt(mode, 0);
    }

    public final VertexArray getAttributeAt(int mode, int occurrence) {
        int pos = indexOfAttribute(mode, occurrence);
		if(pos == -1)
			return null;
		else
			return attributes[pos];
	}

    /**
     * quant counts a run of mode -1 entries and resets on any other mode, so for modes other than
     * -1 only occurrence 0 can match.
     */
    protected final int indexOfAttribute(int mode, int occurrence) {
        int quant = 0;
        for(int i = 0;i < attributes.length;++i) {
            short sMode = attributes[i].requestedMode;
            if(sMode == -1)
                quant++;
            else
                quant = 0;
            if(sMode == mode && quant == occurrence)
                return i;
        }
        return -1;
    }

    public final int advanceVertices(int count) {
        // Returns the new count; nothing here checks it against getStride.
        return vertexCount += count;
	}

    public final void bumpRevision() {
		revision++;
	}

    public boolean isDynamic() {
		return false;
	}

    protected boolean hasDirtyData() {
		return false;
	}

    public void releaseIndices() {
        if(indexBuffer != null) {
            // Both reads must happen while indexBuffer is still set, since getDataOf reads mode 1
            // through it.
            refresh(1);
            refresh(2);
            setIndices(null);
            indexBuffer = null;
        }
    }

    protected VertexArray[] newAttributeArray(int length) {
        return new VertexArray[length];
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    public void flush() {
	}

    public void removeLink(LinkedNode node) {
        // bail if node is not linked
        if(!containsLink(node))
            return;
        // Only linked nodes reach here, so a null prev means node is the head.
        LinkedNode prev = findPreviousLink(node);
        // The predecessor takes over as active; removing an active head leaves no link active.
        if(node.isActive()) {
            // close old active node
            node.setActive(false);
            // make previous node active
            if(prev != null)
                prev.setActive(true);
        }
        // unlink the node
        if(prev == null)
            firstLink = node.next();
        else
            prev.setNext(node.next());
        node.setNext(null);
    }

	protected void clearAttributes() {
		for(int i = 0;i < attributes.length;++i) {
            // Releases each attribute through RefUtil before the array is emptied.
            attributes[i] = (VertexArray)RefUtil.replaceItem(this, null, attributes[i]);
		}
		attributes = newAttributeArray(0);
	}

	@Override
	protected int getMode() {
		return 2;
	}

    /** Sets the 32-bit ARGB color value.
     * @param argb Color to set.
     */
    public void setColor(int argb)
	{
		this.colorValue = argb;
		bumpRevision();
	}

    public void setData(int mode, float[] floatBuf, int offset, int count) {
        Diagnostics.failWithMessage("VtxBuffer", "setData", "Direct data setting is not supported by this VtxBuffer.");
	}

    /**
     * Points the renderer's vertex attributes at this buffer's arrays; the buffers of a GL
     * factory do this.
     */
    protected void bindToRenderer(Renderer3D renderer) {
        Diagnostics.failWithMessage("VtxBuffer", "bind", "Drawing is not supported by this VtxBuffer.");
    }

    /** Switches the buffer to interleaved storage; not supported by this class.
	 */
    public void setInterleaved() {
        Diagnostics.failWithMessage("VtxBuffer", "setInterleaved", "Direct vertex buffer setting is not supported on this platform.");
	}

    public void setIndices(ScaleTransform idx) {
        indexBuffer = replaceBuffer(indexBuffer, idx);
        bumpRevision();
    }

    /**
     * Sets the transform at the given slot.
	 * \param index The slot index
     * \param buffer The transform to set.
     */
    public void setBuffer(int index, ScaleTransform buffer)
	{
        if(vertexBuffers == null)
            allocateBuffers();
        // index must be below getCapacity() as it was when the slots were allocated.
        Transform oldtr = vertexBuffers[index];
		// dirtyCount tracks non-identity slots: the old one is taken out before replacing and the
		// new one counted after.
		if(oldtr != null && !oldtr.isIdentity())
			dirtyCount--;
        // assign the necessary buffer, possibly matching
        vertexBuffers[index] = replaceBuffer(vertexBuffers[index], buffer);
        if(vertexBuffers[index] != null && !vertexBuffers[index].isIdentity())
            dirtyCount++;
        bumpRevision();
	}

	/**
     * Sets, inserts or, for a null buffer, removes the attribute of the given mode.
     * 
     * @param typeSymbol attribute mode
     * @param occurrence index among repeated entries, -1 to use the counted position
     * @param buffer buffer to include in chain, or null to remove
	 */
    public final void setAttribute(int typeSymbol, int occurrence, VertexArray buffer) {
		if(buffer != null)
			buffer.setMode(typeSymbol);
		// Bumped before the search, even when nothing ends up changing.
		bumpRevision();

		// Attributes stay sorted by ascending mode; count is the position within a run of equal
		// modes. A new mode goes before the first higher mode, or at the end.
		int i = 0;
		int count = 0;
        short lastType = -1;
        while(i < attributes.length) {
			VertexArray cur = attributes[i];
            short type = cur.requestedMode;
            if(type == lastType) {
				count++;
            } else {
				if(type > typeSymbol) {
					// insert before the first attribute of a higher mode
					if(buffer != null) {
						VertexArray[] temp = newAttributeArray(attributes.length + 1);
						System.arraycopy(attributes, 0, temp, 0, i);
						System.arraycopy(attributes, i, temp, i + 1, attributes.length - i);
						temp[i] = (VertexArray)RefUtil.replaceItem(this, buffer, null);
						attributes = temp;
					}
					notifyChange(1, sizeOfType(typeSymbol, occurrence == -1 ? count : occurrence), buffer != null);
					return;
				}
				count = 0;
			}
            if(type == typeSymbol && count == occurrence) {
				if(buffer != null) {
					// replace with different
					if(buffer != cur)
                        attributes[i] = (VertexArray)RefUtil.replaceItem(this, buffer, cur);
				} else {
					// disconnect old
					RefUtil.replaceItem(this, null, attributes[i]);
					VertexArray[] temp = newAttributeArray(attributes.length - 1);
					System.arraycopy(attributes, 0, temp, 0, i);
					System.arraycopy(attributes, i + 1, temp, i, attributes.length - i - 1);
					attributes = temp;
				}
				notifyChange(1, sizeOfType(typeSymbol, occurrence == -1 ? i : occurrence), buffer != null);
				return;
			}
			++i;
			lastType = type;
		}

		if(buffer != null) {
			// if instance not at end, append it
			int len = attributes.length;
	        // Skips appending when the same instance is already last.
	        if(len == 0 || attributes[len - 1] != buffer) {
		        VertexArray[] temp = newAttributeArray(len + 1);
                if(len > 0)
		            System.arraycopy(attributes, 0, temp, 0, len);
                temp[len] = (VertexArray)RefUtil.replaceItem(this, buffer, null);
		        attributes = temp;
				notifyChange(1, sizeOfType(typeSymbol, occurrence == -1 ? 0 : occurrence), true);
            }
        }
	}

    /**
     * Sets the first attribute of the given mode.
     * 
     * @param mode attribute mode
	 * @param array holder to include in chain
	 */
    public final void addAttribute(int mode, VertexArray array) {
		setAttribute(mode, 0, array);
	}

    /**
     * Passes the transform to the attributes of mode 1 and 2 and to the index transform.
     */
    public void applyTo(Transform anim)
	{
        VertexArray arr;
		int i = 0;
		while(i < attributes.length) {
			arr = attributes[i];
            int type = arr.requestedMode;
            // Only modes 1 and 2 receive the transform; other attributes are left alone.
            if(type == 1 || type == 2)
                arr.uploadData(anim);
			i++;
		}
        if(indexBuffer != null)
            indexBuffer.applyAnimation(1, anim);
	}

    @Override
    protected void onDestroy() {
		super.onDestroy();
		// release all attributes
		clearAttributes();
	}

    @Override
    public void readFrom(DataInput alpha, AbstractBinaryLoader loader)
		throws IOException
	{
		super.readFrom(alpha, loader);
		loader.convertItem(406, this, alpha);
	}
}
