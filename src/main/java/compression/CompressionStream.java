/*
 * Stream state holding the input and output buffers, positions, counters and a checksum, while a
 * StreamEngine does the processing. Each init call creates a new engine and passes it the window
 * bit count, 15 by default, negated when the mode flag is set. flush hands the stream to the
 * engine, and end finishes and drops it. Without an engine, flush and end both return -2.
 */
package compression;

public final class CompressionStream {
    public byte[] inBuf;
    public int inPos;
    public int inAvail;
    public long totalIn;
    public byte[] outBuf;
    public int outPos;
    public int outAvail;
    public long totalOut;
    public String msg;
    StreamState state;
    StreamEngine engine;
    public long adler;

    public CompressionStream() {
        this.state = new StreamState();
    }

    public int flush(final int n) {
        if (this.engine == null) {
            return -2;
        }
        return this.engine.process(this, n);
    }

    public int end() {
        if (this.engine == null) {
            return -2;
        }
        final int result = this.engine.end(this);
        // Clearing the engine makes any later flush or end return -2 instead of reusing a finished
        // engine.
        this.engine = null;
        return result;
    }

    public int init() {
        return this.initBits(15);
    }

    public int initBits(final int bits) {
        return this.initWithMode(bits, false);
    }

    public int initWithMode(final int bits, final boolean negate) {
        // the flag is handed to the engine as a negated bit count
        this.engine = new StreamEngine();
        return this.engine.init(this, negate ? (-bits) : bits);
    }
}
