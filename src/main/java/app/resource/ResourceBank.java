/*
 * Keeps a table of reference-counted ResourceSlot entries addressed by index, and a list of
 * ResourceLoader objects chosen by resource type. loadResourceWith resolves a name to a path,
 * reuses or creates the slot for it, attaches a reference and sets request flags. Flag 1 asks for
 * a load, 2 for a commit, 4 for a delete and 8 for processing at once. Requests not handled at
 * once wait for sweep, run from update or post, which handles them through processSlot and
 * recounts the slots in flight. release drops a reference and clears the slot's entry when the
 * count reaches zero.
 */
package app.resource;

import app.action.BitFlags;
import app.collection.EntityList;
import app.log.Diagnostics;
import app.prefs.PreferenceKeys;
import app.text2.Strings;
import app.util.Destroyable;
import app.util.DestroyUtil;
import app.util.Equatable;
import java.io.IOException;

public class ResourceBank implements Destroyable {

    /**
     * Result of the last sweep: slots waiting or in flight, less those also flagged 128.
     */
    private int activeCount;
    /**
     * Set while flushLoaders runs, so a nested call made from a loader's flush returns at once.
     */
    private boolean updating;
    private int revision;
    private String root;
    private EntityList loaders;
    /**
     * removeSlot stores null at an index, so indexes held by callers for other slots stay valid.
     */
    private EntityList slots;

    public ResourceBank() {
        this.slots = new EntityList(16, 16);
        this.loaders = new EntityList(4, 4);
        this.revision = 0;
        this.root = "";
    }

    /**
     * Loads each name, then rotates the values between from and to. With from 0 and to 2, slot 0
     * takes slot 1's value, slot 1 takes slot 2's, and slot 2 takes slot 0's old value. ids has
     * length equal to their distance plus one, so the smaller of from and to must be 0.
     */
    public void loadRange(String[] names, int type, int from, int to) {
        int len = Math.abs(to - from) + 1;
        int[] ids = new int[len];
        for (int i = 0; i < len; ++i) {
            // Flags 10 are 2 and 8, so each slot commits its current value at once, and each call
            // adds a reference.
            ids[i] = this.loadResource(names[i], type, 10);
        }
        Object saved = this.getSlotValue(ids[from]);
        if (from < to) {
            while (from < to) {
                Object next = this.getSlotValue(ids[from + 1]);
                this.setSlotValue(ids[from], next, 10);
                ++from;
            }
        } else {
            while (from > to) {
                Object prev = this.getSlotValue(ids[from - 1]);
                this.setSlotValue(ids[from], prev, 10);
                --from;
            }
        }
        this.setSlotValue(ids[to], saved, 10);
    }

    /**
     * Bit 1 sweeps with a limit of one slot, so mode 3 does too. Bit 2 on its own only calls
     * onUpdate. With neither bit the limit is 0, so nothing is processed but activeCount is still
     * recounted.
     */
    public void update(int ms, int mode) {
        int processMode = 0;
        if ((mode & 0x1) != 0x0) {
            processMode = 1;
        } else if ((mode & 0x2) != 0x0) {
            this.onUpdate();
            return;
        }
        this.sweep(ms, processMode);
    }

    /**
     * Runs every pending slot request now, with no limit, so saves are written before a screen
     * moves on; ms is passed to the sweep and data is not used.
     */
    public void post(int ms, Object data) {
        this.sweep(ms, -1);
        this.flushLoaders();
    }

    protected void flushLoaders() {
        if (!this.updating) {
            this.updating = true;
            int size = this.loaders.size();
            for (int i = 0; i < size; ++i) {
                final ResourceLoader resourceLoader = (ResourceLoader) this.loaders.get(i);
                resourceLoader.flush();
            }
            this.updating = false;
        }
    }

    // the second argument limits how many slots get processed; -1 means no limit
    protected void sweep(int ms, int mode) {
        int count = this.slots.size();
        int active = 0;
        int pending = 0;
        int processed = 0;
        for (int i = 0; i < count; ++i) {
            final ResourceSlot slot = this.getSlot(i);
            if (slot != null) {
                // Mask 7 stands for flags 1, 2 and 4. Slots past the limit are counted as active
                // instead of being processed.
                if (slot.hasAnyFlag(7)) {
                    if (mode == -1 || processed < mode) {
                        this.processSlot(slot);
                        ++processed;
                    } else {
                        ++active;
                    }
                }
                // This check comes after processing, so a slot whose load or commit has just
                // started and is still flagged 64 is already counted in this pass.
                if (slot.hasAnyFlag(64)) {
                    ++active;
                    if (slot.hasAnyFlag(128)) {
                        ++pending;
                    }
                }
            }
        }
        this.activeCount = active - pending;
    }

    /**
     * Handles one request per call, in the order 1, 2, 4; a slot asking for several gets the rest
     * in later sweeps. A loader failure resets the slot and drops its handler. Flag 8 is cleared
     * last, so only a fresh flag 8 triggers immediate processing again.
     */
    public void processSlot(ResourceSlot slot) {
        try {
            if (slot.hasFlag(1)) {
                this.prepareSlot(slot);
            } else if (slot.hasFlag(2)) {
                this.flushSlot(slot);
            } else if (slot.hasFlag(4)) {
                this.deleteFile(slot);
            }
        } catch (IOException ex) {
            slot.onReset();
            slot.setHandler(-1, null);
        }
        slot.clearFlags(8);
    }

    public void tick(int ms, boolean bank, int mode) {
        this.update(ms, bank ? 1 : 2);
    }

    protected void flushSlot(ResourceSlot slot) throws IOException {
        slot.clearFlags(2);
        slot.commit();
    }

    public void setRoot(int n, String s) {
        this.revision = n;
        this.root = s;
    }

    /**
     * onDetach returns the new count. At zero the entry is cleared and, if remove is true, the
     * slot and its value are destroyed.
     */
    public void release(int index, boolean remove) {
        ResourceSlot slot = this.getSlot(index);
        if (slot.onDetach() == 0) {
            this.removeSlot(index);
            if (remove) {
                slot.destroy();
            }
        }
    }

    public void releaseByValue(Object entity, boolean remove) {
        int i = ResourceUtil.indexOfValue(this.slots, entity);
        if (i != -1) {
            this.release(i, remove);
        }
    }

    public void releaseAll(int index) {
        ResourceSlot slot = this.getSlot(index);
        while (slot.getRefCount() > 0) {
            this.release(index, true);
        }
    }

    /**
     * ResourceSlot.destroy uses this for its observers. Each one is looked up again by name, so an
     * observer whose entry is already gone is skipped.
     */
    protected void releaseList(EntityList list, boolean remove) {
        int listSize = list.size();
        for (int slot = 0; slot < listSize; ++slot) {
            ResourceSlot resourceSlot = (ResourceSlot) list.get(slot);
            if (resourceSlot != null) {
                final int n = this.indexOfName(resourceSlot.name, 0);
                if (n != -1) {
                    this.release(n, remove);
                }
            }
        }
    }

    public void setSlotValue(int slot, Object value, int flags) {
        ResourceSlot resourceSlot = this.getSlot(slot);
        resourceSlot.setValue(value);
        resourceSlot.setFlags(flags);
        if (resourceSlot.hasFlag(8)) {
            this.processSlot(resourceSlot);
        }
    }

    public void addLoader(ResourceLoader loader) {
        if (!this.loaders.contains(loader)) {
            this.loaders.add(loader);
        }
    }

    protected int addSlot(ResourceSlot slot) {
        return this.slots.insert(slot);
    }

    /**
     * Releases without destroying, so after the last reference the caller holds a value that no
     * slot owns.
     */
    public Object takeValue(int index) {
        ResourceSlot slot = this.getSlot(index);
        this.release(index, false);
        return slot.value;
    }

    protected void removeSlot(int index) {
        this.slots.set(null, index);
    }

    /**
     * The first registered loader that claims the type wins, so the order of addLoader calls
     * decides between overlapping loaders.
     */
    protected ResourceLoader findLoader(int type) {
        int total = this.loaders.size();
        for (int i = 0; i < total; ++i) {
            final ResourceLoader resourceLoader = (ResourceLoader) this.loaders.get(i);
            if (resourceLoader.handlesType(type)) {
                return resourceLoader;
            }
        }
        return null;
    }

    public final int indexOfValue(Object value) {
        return ResourceUtil.indexOfValue(this.slots, value);
    }

    public final int indexOfName(String name, int mode) {
        return ResourceUtil.indexOfName(this.slots, name, mode);
    }

    protected String[] getResourceNames(int type) {
        ResourceLoader loader = this.findLoader(type);
        if (loader == null) {
            return null;
        }
        return loader.getNames(type);
    }

    /**
     * Parts missing from the path are filled in: the prefix defaults to assets and the extension
     * to the type loader's getName.
     */
    public String resolvePath(String path, int type) {
        ResourceLoader loader = this.getLoader(type);
        String resolvedName = PreferenceKeys.getExtension(path);
        String resolvedBase = PreferenceKeys.getPrefix(path);
        if (resolvedBase == null) {
            resolvedBase = "assets";
        }
        if (resolvedName == null) {
            resolvedName = loader.getName(type);
        }
        return PreferenceKeys.buildPath(resolvedBase, path, resolvedName);
    }

    public final ResourceLoader getLoader(int index) {
        return this.getLoaderOrLog(index, false);
    }

    /**
     * getLoader passes false, so a type with no loader is reported through
     * Diagnostics.failArgument there; with true it is not reported.
     */
    public final ResourceLoader getLoaderOrLog(int index, boolean log) {
        ResourceLoader loader = this.findLoader(index);
        if (loader == null) {
            if (!log) {
                Diagnostics.failArgument("ResourceBank", "getLoaderForResourceType", "No resource loader found for resource of type: " + index);
            }
            return null;
        }
        return loader;
    }

    public final int getActiveCount() {
        return this.activeCount;
    }

    public final int getCount() {
        return getActiveCount();
    }

    public final String getRoot() {
        return this.root;
    }

    public final int getRevision() {
        return this.revision;
    }

    public ResourceSlot getSlot(int index) {
        return (ResourceSlot) this.slots.get(index);
    }

    public Object getSlotValue(int index) {
        return this.getSlot(index).value;
    }

    /**
     * Returns the first type from 0 to 20 whose loader lists the name's extension, or -1.
     */
    public int findResourceType(String name) {
        final String extension = PreferenceKeys.getExtension(name);
        for (int i = 0; i < 21; ++i) {
            final String[] names = this.getResourceNames(i);
            if (names != null && Strings.indexOfArray(names, extension) != -1) {
                return i;
            }
        }
        return -1;
    }

    protected void onUpdate() {
    }

    public int loadResource(String name, int type, int flags) {
        return this.loadResourceWith(name, type, flags, null);
    }

    /**
     * Slots are shared by resolved path, so two names that resolve alike add references to one
     * slot. A delete request (flag 4) takes no reference.
     */
    public int loadResourceWith(String name, int type, int flags, Object extra) {
        final String resolvedPath = this.resolvePath(name, type);
        int index = this.indexOfName(resolvedPath, 0);
        ResourceSlot slot;
        if (index == -1) {
            slot = new ResourceSlot(this, resolvedPath, type, flags);
            index = this.addSlot(slot);
        } else {
            slot = this.getSlot(index);
        }
        // an already loaded value needs neither flag 1 nor flag 8
        if (BitFlags.isSet(flags, 1) && slot.getValue() != null) {
            // Mask 0xFFFFFFF6 clears bits 1 and 8: flags 9 become 0 and flags 11 become 2.
            slot.setFlags(flags & 0xFFFFFFF6);
        } else {
            slot.setFlags(flags);
        }
        if (!slot.hasAnyFlag(4)) {
            slot.onAttach();
        }
        if (extra != null) {
            slot.setExtra(extra);
        }
        if (slot.hasAnyFlag(8)) {
            this.processSlot(slot);
        }
        return index;
    }

    /**
     * Adding flag 8 processes the slot before its value is read. The reference that loadResource
     * took stays with the caller.
     */
    public Object getResource(String name, int type, int flags) {
        int index = this.loadResource(name, type, flags | 0x8);
        return this.getSlotValue(index);
    }

    /**
     * Flag 32, which onReset sets for assets paths, stops a reload; a slot that already holds a
     * value only loses its request.
     */
    protected void prepareSlot(ResourceSlot slot) throws IOException {
        slot.clearFlags(1);
        if (slot.value == null && !slot.hasAnyFlag(32)) {
            slot.load();
        }
    }

    public Object getResourceObject(String name, int type) {
        return this.getResourceWith(name, type, null);
    }

    /**
     * Flags 9 load at once; takeValue then gives the reference back, so a slot used by nobody else
     * is removed and its value handed over.
     */
    public Object getResourceWith(String name, int type, Object extra) {
        int index = this.loadResourceWith(name, type, 9, extra);
        return this.takeValue(index);
    }

    public void setSlotLoader(int index, Equatable equatable, int flags) {
        ResourceSlot slot = this.getSlot(index);
        Equatable current = (Equatable) slot.getValue();
        synchronized (slot) {
            current.isEqualTo(equatable);
        }
        this.setSlotValue(index, current, flags);
    }

    protected void deleteFile(ResourceSlot slot) {
        Diagnostics.failUnimplemented("ResourceBank", "deleteResourceFile");
    }

    @Override
    public void destroy() {
        DestroyUtil.destroyAll(this.slots);
    }

}
