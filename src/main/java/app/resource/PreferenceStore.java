/*
 * Moves a SettingsListener's serialized record between memory and a ResourceBank slot. save builds
 * the bytes through readBytes and hands them to a slot reference. load and loadOptional fetch the
 * slot value through readStored and pass it to decode, which checks the optional UTF tag before
 * the target reads the rest. Every bank reference taken is released before the method returns, so
 * no slot stays held between calls.
 */
package app.resource;

import app.log.Diagnostics;
import app.settings.SettingsListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Saves and restores SettingsListener records as files of a ResourceBank. A record is the bytes
 * the target writes, headed by the tag string when one is given; a record whose tag differs is
 * refused. type is the resource type of the stored bytes (0, the byte store); flags are the bank
 * request flags of the call (1 load, 2 store, 8 at once).
 */
public abstract class PreferenceStore {

    /**
     * Reads the record stored under key into target. A missing record gives false; a record that
     * cannot be decoded is reported and gives false.
     */
    public static boolean load(SettingsListener target, ResourceBank bank, String key, int flags, int type, String tag) {
        // A value that is not a byte array, such as an empty or failed slot, comes back as null
        // and ends the load with false.
        byte[] data = readStored(bank, key, flags, type);
        if (data == null) {
            return false;
        }
        // Only IOException is caught and reported; a tag mismatch returns false from decode
        // without any report.
        try {
            return decode(target, tag, data);
        } catch (IOException e) {
            Diagnostics.emit("PreferenceStore", "load", key + ": " + e);
            return false;
        }
    }

    /**
     * Like load, but a record that cannot be decoded is not reported.
     */
    public static boolean loadOptional(SettingsListener target, ResourceBank bank, String key, int flags, int type, String tag) {
        byte[] data = readStored(bank, key, flags, type);
        if (data == null) {
            return false;
        }
        try {
            return decode(target, tag, data);
        } catch (IOException e) {
            // Decode failures are swallowed here, which is the only difference from load; a caller
            // cannot tell a missing record from a bad one.
            return false;
        }
    }

    /**
     * Writes the record of target under key. True when the store accepted the bytes.
     */
    public static boolean save(SettingsListener target, ResourceBank bank, String key, int flags, int type, String tag) {
        // A null result means the target failed to write itself, which readBytes has already
        // reported.
        byte[] data = readBytes(target, type, tag);
        if (data == null) {
            return false;
        }
        // A reference without a load request; the value is then stored at once.
        int index = bank.loadResource(key, type, 0);
        ResourceSlot slot = bank.getSlot(index);
        // A 16 left on the slot from an earlier use would otherwise make this save look refused
        // when the flags are read below.
        slot.clearFlags(16);
        // The flags drop the load bit and gain store and at once; for example flags 9 (1 | 8)
        // become 8 | 2 | 8 = 10.
        bank.setSlotValue(index, data, (flags & ~1) | 2 | 8);
        // Read while the reference from loadResource is still held, before release drops it.
        boolean saved = !slot.hasAnyFlag(16 | 64);
        bank.release(index, false);
        return saved;
    }

    /**
     * The record of target as bytes, or null when target fails to write itself.
     */
    public static byte[] readBytes(SettingsListener target, int type, String tag) {
        // 256 is only the starting capacity; the buffer grows as the target writes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // With no tag the record is the target's bytes alone, so decode must then be given
            // null too, or it would read the first bytes as a tag.
            if (tag != null) {
                out.writeUTF(tag);
            }
            target.writeTo(out);
            // Ensures every written byte has reached the byte buffer before toByteArray copies it.
            out.flush();
        } catch (IOException e) {
            Diagnostics.emit("PreferenceStore", "readBytes", e.toString());
            return null;
        }
        return bytes.toByteArray();
    }

    /**
     * Restores target from a record made by readBytes. False when the record is refused.
     */
    public static boolean writeBytes(SettingsListener target, int type, String tag, byte[] data) {
        try {
            // type is not used here; only the tag has to match the one readBytes was given.
            return decode(target, tag, data);
        } catch (IOException e) {
            Diagnostics.emit("PreferenceStore", "writeBytes", e.toString());
            return false;
        }
    }

    /**
     * The resource type whose loader keeps the bytes of a resource of the given type.
     */
    public static int typeFor(int type) {
        // With the shown ResourceUtil this is always 0, the byte store.
        return ResourceUtil.sourceType(type);
    }

    private static byte[] readStored(ResourceBank bank, String key, int flags, int type) {
        // Loaded at once; the store request of the flags is not wanted for a read.
        int index = bank.loadResource(key, type, (flags & ~2) | 1 | 8);
        Object value = bank.getSlotValue(index);
        // The slot is dropped again so that the next load reads the store afresh.
        bank.release(index, false);
        // Any other value, including null, reads as no record.
        return value instanceof byte[] ? (byte[]) value : null;
    }

    private static boolean decode(SettingsListener target, String tag, byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // readUTF reads a two-byte length and then the string; a record too short to hold the tag
        // throws EOFException, an IOException. When the tag differs the target is left untouched.
        if (tag != null && !tag.equals(in.readUTF())) {
            return false;
        }
        // Everything after the tag goes to the target, which must read it in the layout its
        // writeTo produced.
        target.readFrom(in);
        return true;
    }
}
