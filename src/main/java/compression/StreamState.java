/*
 * Holds the Inflater that init creates and that process and end use.
 */
package compression;

import java.util.zip.Inflater;

/**
 * The inflate state of one stream, set up by StreamEngine.init.
 */
final class StreamState {
    Inflater inflater;
}
