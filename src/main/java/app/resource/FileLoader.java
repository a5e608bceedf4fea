/*
 * Moves bytes between named records and the app's storage: storeCached reads and loadData writes.
 * Each outcome is reported through the slot's onResult, with code 0 and the bytes or null for a
 * read, and code 2 and TRUE or FALSE for a write. The name's prefix picks the route: cloud names
 * go to CloudResourceLoader, asset and unprefixed names are opened through AssetUtils, and any
 * other prefix maps through fileOf to a file under filesDir.
 */
package app.resource;

import android.content.Context;
import app.asset.AssetUtils;
import app.log.Diagnostics;
import app.prefs.PreferenceKeys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The byte store, loader of types 0 and 1: "assets" names (and names without a prefix) are read
 * from the app's assets, "cloud" names go to the cloud service, and every other prefix names a
 * folder of the app's files, where records are read and written. A missing file reads as null.
 */
public class FileLoader extends CloudResourceLoader {
    private final Context context;
    private final File filesDir;

    public FileLoader(Context context, File filesDir) {
        this.context = context;
        this.filesDir = filesDir;
    }

    @Override
    public void storeCached(ResourceSlot slot) throws IOException {
        String name = slot.getName();
        String prefix = PreferenceKeys.getPrefix(name);
        if ("cloud".equals(prefix)) {
            super.storeCached(slot);
            return;
        }
        InputStream in;
        try {
            // Only opening is inside this try, so only a failure to open reads as a missing
            // record. An IOException while reading still reaches the caller.
            if (prefix == null || prefix.equals("assets")) {
                in = AssetUtils.openAsset(context, name);
            } else {
                in = new FileInputStream(fileOf(prefix, name));
            }
        } catch (FileNotFoundException e) {
            slot.onResult(0, null);
            return;
        } catch (IOException e) {
            // The asset manager reports a missing asset with a plain IOException.
            slot.onResult(0, null);
            return;
        }
        try {
            slot.onResult(0, readAll(in));
        } finally {
            // The stream is closed even when reading throws.
            in.close();
        }
    }

    /**
     * Writes data (bytes, or a string as UTF-8) to the file of the slot's name. Assets are read
     * only.
     */
    @Override
    public void loadData(ResourceSlot slot, Object data, ResourceRef ref) throws IOException {
        String name = slot.getName();
        String prefix = PreferenceKeys.getPrefix(name);
        if ("cloud".equals(prefix)) {
            super.loadData(slot, data, ref);
            return;
        }
        // A write to assets, or of null data, is refused with FALSE rather than an exception.
        if (prefix == null || prefix.equals("assets") || data == null) {
            slot.onResult(2, Boolean.FALSE);
            return;
        }
        // Data that is neither a String nor a byte[] throws ClassCastException.
        byte[] bytes = data instanceof String ? ((String) data).getBytes("UTF-8") : (byte[]) data;
        File file = fileOf(prefix, name);
        // Parent folders are created first because FileOutputStream does not create them.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        Diagnostics.emit("FileLoader", "save", name + " (" + bytes.length + " bytes)");
        slot.onResult(2, Boolean.TRUE);
    }

    private File fileOf(String prefix, String name) {
        return new File(new File(filesDir, prefix), PreferenceKeys.mapPath(name));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[4096];
        int n;
        // Reads 4096-byte chunks until read returns -1, so the whole record is held in memory
        // before onResult.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
