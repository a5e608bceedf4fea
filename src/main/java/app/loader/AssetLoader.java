/*
 * Wraps a resource bank in two ways. request loads an asset and returns an index that get later
 * turns back into the object. addSource reads string table files from the same bank into one
 * StringTable, which getStrings hands out.
 */
package app.loader;

import app.res.StringTable;
import app.resource.ResourceBank;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Gets the assets scenes ask for from the resource bank, and holds the texts of the string table
 * sources added to it.
 */
public class AssetLoader {
    private final ResourceBank bank;
    /**
     * One table serves all sources, so each addSource adds to or overwrites the texts loaded
     * before it.
     */
    private final StringTable strings = new StringTable();

    public AssetLoader(ResourceBank bank) {
        this.bank = bank;
    }

    /**
     * Adds the texts of a string table file (UTF-8 lines "id=text", resource type 0); texts of a
     * later source replace those of an earlier one. A source that cannot be read adds nothing.
     */
    public void addSource(String key) {
        Object data = bank.getResourceObject(key, 0);
        // Anything other than a byte array, null included, is ignored, so a missing or wrongly
        // typed source leaves the table as it was.
        if (data instanceof byte[]) {
            try {
                strings.load(new ByteArrayInputStream((byte[])data));
            } catch (IOException e) {
                // A byte array in memory cannot fail to read; a malformed line is skipped by load.
            }
        }
    }

    /**
     * Loads an asset at once and returns its bank index for {@link #get}; priority is passed on
     * to the loader.
     */
    public int request(String name, int type, int flags, Integer priority) {
        // Bit 8 is always set on top of whatever flags the caller passes.
        return bank.loadResourceWith(name, type, flags | 8, priority);
    }

    /** Returns the texts of the sources added. */
    public final StringTable getStrings() {
        return strings;
    }

    /** Returns the asset loaded under the index, or null if it failed to load. */
    public Object get(int index) {
        return bank.getSlotValue(index);
    }
}
