/*
 * Collects the game's log lines for tests. start installs a new capture as the Diagnostics sink,
 * which every later write goes through. Each write is both stored and echoed to standard output.
 * has and count scan every stored line for the prefix; nothing is ever cleared, so counts cover
 * everything since start.
 */
package launcher;

import app.log.Diagnostics;
import app.log.LogSink;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the lines the game logs, for a test to look through.
 */
public final class LogCapture extends LogSink {

    private final List<String> lines = new ArrayList<String>();

    /** Starts keeping the game's log lines from now on. */
    public static LogCapture start() {
        LogCapture capture = new LogCapture();
        Diagnostics.setSink(capture);
        return capture;
    }

    @Override
    public void write(String text) {
        lines.add(text);
        System.out.println(text);
    }

    /** True when a line kept so far starts with prefix. */
    public boolean has(String prefix) {
        return count(prefix) > 0;
    }

    /** The number of lines kept so far that start with prefix. */
    public int count(String prefix) {
        int count = 0;
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }
}
