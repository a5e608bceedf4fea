/*
 * Drives a java.util.zip Inflater held in the stream's StreamState. init must run first to create
 * the Inflater, process may then run any number of times, and end frees it. process works only on
 * the CompressionStream's buffer windows, positions and totals.
 */
package compression;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates a CompressionStream with java.util.zip: each process call reads from
 * inBuf[inPos..inPos+inAvail) into outBuf[outPos..outPos+outAvail) and moves the positions and
 * totals on. Results follow zlib: 0 ok, 1 stream end, 2 dictionary needed, -3 data error,
 * -5 no progress possible.
 */
final class StreamEngine {

    /** A negative bit count reads raw deflate data, without the zlib header and checksum. */
    int init(CompressionStream stream, int bits) {
        stream.state.inflater = new Inflater(bits < 0);
        stream.totalIn = 0;
        stream.totalOut = 0;
        stream.msg = null;
        return 0;
    }

    int process(CompressionStream stream, int flush) {
        Inflater inflater = stream.state.inflater;
        // The input is handed over again on every call, so each call sees exactly the stream's
        // current input window.
        inflater.setInput(stream.inBuf, stream.inPos, stream.inAvail);
        int produced;
        try {
            produced = inflater.inflate(stream.outBuf, stream.outPos, stream.outAvail);
        } catch (DataFormatException e) {
            stream.msg = e.getMessage();
            return -3;
        }
        // getRemaining is the input the Inflater did not take, so giving it 100 bytes with 30 left
        // means 70 were consumed.
        int consumed = stream.inAvail - inflater.getRemaining();
        stream.inPos += consumed;
        stream.inAvail -= consumed;
        stream.totalIn += consumed;
        stream.outPos += produced;
        stream.outAvail -= produced;
        stream.totalOut += produced;
        stream.adler = inflater.getAdler();
        if (inflater.finished()) return 1;
        if (inflater.needsDictionary()) return 2;
        // A call that neither used input nor made output, for example one with an empty output
        // window, reports -5.
        return consumed == 0 && produced == 0 ? -5 : 0;
    }

    int end(CompressionStream stream) {
        stream.state.inflater.end();
        return 0;
    }
}
