/*
 * Builds, splits and resolves store-prefixed resource paths as plain strings, with no file access
 * and no state. build is the one joiner, and buildKey, create, format, key, getValue and lookupKey
 * only forward to it. getPrefix, stripPrefix and stripExtension take a path apart, and buildPath
 * and toStorageKey put the pieces back together. resolve (and key) join a relative name to a
 * base's folder and pass the result through normalize, which mapPath also uses to turn a name into
 * an asset path.
 */
package app.prefs;

/**
 * Static helpers for resource paths of the form "prefix://path.ext". The prefix names the store
 * ("assets" for the app's assets, "dpsf" for the app's saved files, "cloud" for cloud saves, or a
 * URL scheme); a path without one is read from the assets. The extension selects the loader.
 */
public abstract class PreferenceKeys {

    public static final String SEPARATOR = "://";

    /**
     * prefix and ext may be null. Example: ("dpsf", "saved_game", null) gives "dpsf://saved_game".
     */
    public static String build(String prefix, String path, String ext) {
        StringBuffer sb = new StringBuffer();
        if (prefix != null) {
            sb.append(prefix).append(SEPARATOR);
        }
        sb.append(path);
        if (ext != null) {
            sb.append('.').append(ext);
        }
        return sb.toString();
    }

    /**
     * A path without a prefix: ("AboutAll", "mp3") gives "AboutAll.mp3".
     */
    public static String build(String path, String ext) {
        return build(null, path, ext);
    }

    public static String buildKey(String prefix, String path, String ext) {
        return build(prefix, path, ext);
    }

    public static String create(String prefix, String path, String ext) {
        return build(prefix, path, ext);
    }

    public static String format(String prefix, String path, String ext) {
        return build(prefix, path, ext);
    }

    public static String key(String prefix, String path, String ext) {
        return build(prefix, path, ext);
    }

    public static String getValue(String prefix, String path, String ext) {
        return build(prefix, path, ext);
    }

    public static String lookupKey(String path, String ext) {
        return build(null, path, ext);
    }

    /**
     * Resolves rel against the folder of base; see resolve.
     */
    public static String key(String base, String rel) {
        return resolve(base, rel);
    }

    /**
     * The prefix of path, or null when it has none.
     */
    public static String getPrefix(String path) {
        int i = path.indexOf(SEPARATOR);
        return i < 0 ? null : path.substring(0, i);
    }

    /**
     * The extension of the last path segment, or null when it has none.
     */
    public static String getExtension(String path) {
        String body = stripPrefix(path);
        int dot = body.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so "dir.v2/file" has no extension,
        // and "a.tar.gz" gives only "gz".
        if (dot < 0 || dot < body.lastIndexOf('/')) {
            return null;
        }
        // A trailing dot gives an empty extension rather than null: "file." gives "".
        return body.substring(dot + 1);
    }

    /**
     * Rebuilds path with the given prefix and extension, replacing any it already has.
     */
    public static String buildPath(String prefix, String path, String ext) {
        return build(prefix, stripExtension(stripPrefix(path)), ext);
    }

    /**
     * The stored name: path without its prefix and extension. "cloud://g000" gives "g000".
     */
    public static String toStorageKey(String path) {
        return stripExtension(stripPrefix(path));
    }

    /**
     * Turns backslashes into slashes, drops empty and "." segments and folds ".." into its
     * parent. The prefix is kept.
     */
    public static String normalize(String path) {
        String prefix = getPrefix(path);
        // Backslashes become slashes before splitting, so "a\b" and "a/b" split the same way.
        String body = stripPrefix(path).replace('\\', '/');
        // The leading slash is recorded here because split turns it into an empty first part,
        // which the loop below skips.
        boolean absolute = body.startsWith("/");
        String[] parts = body.split("/");
        // out never needs more slots than parts, because each part adds at most one entry.
        String[] out = new String[parts.length];
        int n = 0;
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.length() == 0 || part.equals(".")) {
                continue;
            }
            // A ".." removes the last kept segment only when one exists and is not itself "..".
            // Otherwise the ".." is kept, so "../a/../b" gives "../b" and "a/../../c" gives
            // "../c".
            if (part.equals("..") && n > 0 && !out[n - 1].equals("..")) {
                n--;
            } else {
                out[n++] = part;
            }
        }
        StringBuffer sb = new StringBuffer();
        if (absolute) {
            sb.append('/');
        }
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(out[i]);
        }
        return prefix == null ? sb.toString() : prefix + SEPARATOR + sb;
    }

    /**
     * A rel with its own prefix stands alone. Otherwise it is taken relative to the folder of
     * base, or to base's store root when it starts with '/'. Example: ("assets://Models/a.m3g",
     * "tex/b.png") gives "assets://Models/tex/b.png".
     */
    public static String resolve(String base, String rel) {
        // Here base is never consulted; rel is only normalized.
        if (getPrefix(rel) != null || base == null) {
            return normalize(rel);
        }
        String prefix = getPrefix(base);
        String folder;
        if (rel.startsWith("/")) {
            folder = "";
            rel = rel.substring(1);
        } else {
            String body = stripPrefix(base);
            // The folder keeps its trailing slash so rel can be appended directly. A base with no
            // slash, such as "a.m3g", gives an empty folder.
            int slash = body.lastIndexOf('/');
            folder = slash < 0 ? "" : body.substring(0, slash + 1);
        }
        // The base's prefix carries over, and normalize folds a ".." in rel against the folder:
        // ("Models/a.m3g", "../b.png") gives "b.png".
        return normalize(prefix == null ? folder + rel : prefix + SEPARATOR + folder + rel);
    }

    /**
     * The path inside the app's assets: the prefix and any leading slash are dropped.
     */
    public static String mapPath(String path) {
        String body = normalize(stripPrefix(path));
        return body.startsWith("/") ? body.substring(1) : body;
    }

    /**
     * True for names the app reads from its own assets: no prefix or the "assets" prefix. Network
     * URLs and other stores give false.
     */
    public static boolean isUrl(String path) {
        String prefix = getPrefix(path);
        return prefix == null || prefix.equals("assets");
    }

    private static String stripPrefix(String path) {
        // Everything up to and including the first separator is dropped; a path without one is
        // returned unchanged.
        int i = path.indexOf(SEPARATOR);
        return i < 0 ? path : path.substring(i + SEPARATOR.length());
    }

    private static String stripExtension(String body) {
        int dot = body.lastIndexOf('.');
        // This is the same dot-after-last-slash rule as getExtension, so the two always agree on
        // where the extension starts.
        if (dot < 0 || dot < body.lastIndexOf('/')) {
            return body;
        }
        return body.substring(0, dot);
    }
}
