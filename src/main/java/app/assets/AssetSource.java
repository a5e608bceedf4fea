/*
 * Reads a game's text table from the app's assets into this string table, building the asset path
 * from the game's name.
 */
package app.assets;

import android.content.Context;
import app.asset.AssetUtils;
import app.log.Diagnostics;
import app.prefs.PreferenceKeys;
import app.res.StringTable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The texts a game names its own assets and products by: register reads the game's table from the
 * asset "Text/<game>.txt" (lines "id=text"), adding to what is already there.
 */
public class AssetSource extends StringTable {

    private final Context androidContext;

    public AssetSource(Context androidContext) {
        this.androidContext = androidContext;
    }

    /**
     * Loads the texts of the game named name. A missing table is reported and leaves this source
     * as it was.
     */
    public void register(String name) {
        String path = PreferenceKeys.build("assets", "Text/" + name, "txt");
        // An IOException from opening, reading or closing is caught here and reported under the
        // game's name; other exceptions pass to the caller.
        try {
            InputStream in = AssetUtils.openAsset(this.androidContext, path);
            try {
                load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Diagnostics.emit("AssetSource", "register", "no texts for " + name);
        }
    }
}
