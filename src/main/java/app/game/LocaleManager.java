/*
 * Tracks the current language and loads its texts. setLocale builds the asset path and streams the
 * texts into the context's shared string table. If the asset cannot be opened or read, it logs the
 * failure instead of throwing, and it then sets the font manager's language. The enabled codes are
 * read again from the app config on every call, so count, getCount and getNames follow the
 * config's present value.
 */
package app.game;

import app.asset.AssetUtils;
import app.locale.LocaleUtil;
import app.log.Diagnostics;
import app.prefs.PreferenceKeys;
import app.res.StringTable;
import font.render.FontManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * The game's language: the locales the app enables (config LOCALES_ENABLED), the one in use,
 * and its texts, read from the asset "Text/<locale>.txt" into the context's string table.
 */
public class LocaleManager {
    private final GameContext context;
    private String locale;

    LocaleManager(GameContext context) {
        this.context = context;
    }

    /**
     * Switches to locale: loads its texts and sets the fonts' language.
     */
    public void setLocale(String locale) {
        // Null is ignored, and asking for the current locale again does no I/O.
        if (locale == null || locale.equals(this.locale)) {
            return;
        }
        // The locale is recorded before loading, so after a failed load it still counts as
        // current, and a second call with the same code does not retry.
        this.locale = locale;
        String path = PreferenceKeys.build("assets", "Text/" + locale, "txt");
        try {
            InputStream in = AssetUtils.openAsset(context.getAndroidContext(), path);
            try {
                context.getStringTable().load(in);
            } finally {
                // The finally block closes the stream even when load throws.
                in.close();
            }
        } catch (IOException e) {
            // An IOException from opening, loading or closing ends here; the fonts below are still
            // switched to the new locale.
            Diagnostics.emit("LocaleManager", "setLocale", "no texts for " + locale);
        }
        FontManager fonts = context.getFontManager();
        if (fonts != null) {
            fonts.setLanguage(locale);
        }
    }

    public final String getLocale() {
        return locale;
    }

    /**
     * The enabled locales, e.g. {"en", "es"}.
     */
    public final String[] getCodes() {
        GameApp app = context.getApp();
        // With no app yet, null is passed to splitLocales.
        return LocaleUtil.splitLocales(app == null ? null : app.getConfig().getString("LOCALES_ENABLED"));
    }

    public final int count() {
        return getCodes().length;
    }

    public final int getCount() {
        return count();
    }

    /**
     * The display names of the enabled locales.
     */
    public final String[] getNames() {
        String[] codes = getCodes();
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            // Each name is looked up through the code's index in the string table of the current
            // locale, so the names appear in the active language.
            names[i] = context.getStringTable().getString(LocaleUtil.getLocaleIndex(codes[i]));
        }
        return names;
    }

    /**
     * A text of the current locale.
     */
    public final String getString(int id) {
        return context.getStringTable().getString(id);
    }
}
