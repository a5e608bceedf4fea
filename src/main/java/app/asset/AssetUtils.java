/*
 * Opens bundled assets as a stream or as a file descriptor; both methods pass the requested path
 * through toAssetPath, which delegates to PreferenceKeys.mapPath, and let IOException propagate.
 */
package app.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

import app.prefs.PreferenceKeys;

public abstract class AssetUtils {
    public static InputStream openAsset(Context ctx, String path) throws IOException {
        return ctx.getAssets().open(toAssetPath(path));
    }
    
    public static AssetFileDescriptor openAssetFd(Context ctx, String path) throws IOException {
        return ctx.getAssets().openFd(toAssetPath(path));
    }

    public static String toAssetPath(String path) {
        return PreferenceKeys.mapPath(path);
    }
}
