/*
 * Inflates a compressed byte block into an output buffer whose size the caller knows in advance,
 * using CompressionStream. The stream is pointed at the caller's arrays, initialised, stepped
 * until done, then ended. Each return code goes through checkResult, which reports any nonzero
 * code through Diagnostics.failState.
 */
package app.zlib;

import java.io.DataInput;
import java.io.IOException;

import app.log.Diagnostics;
import compression.CompressionStream;

public class ZLibInflater {
    /**
     * Any nonzero code counts as failure, so callers must screen out non-error codes first, as
     * inflate does with 1. A null stream message is replaced with fixed text.
     */
    private static void checkResult(CompressionStream stream, int resultVal, String operation) {
        if (resultVal != 0) {
            String msg = stream.msg;
            if (msg == null) {
                msg = "No message";
            }
            Diagnostics.failState("ZLibUtil", "CHECK_ERR", msg);
        }
    }

    /**
     * The output length fixes how many bytes are produced; output is filled in place.
     */
    public static void inflate(byte[] input, byte[] output) {
        CompressionStream stream = new CompressionStream();
        int compressedLength = input.length;
        int decompressedLength = output.length;
        stream.inBuf = input;
        stream.inPos = 0;
        stream.outBuf = output;
        stream.outPos = 0;
        checkResult(stream, stream.init(), "inflateInit");
        // Feeds and drains one byte per step until the output is full or the input is used up.
        while (stream.totalOut < decompressedLength && stream.totalIn < compressedLength) {
            // Offering one input byte and one output slot per call bounds each step; totalIn and
            // totalOut advance as bytes are consumed and produced.
            stream.outAvail = 1;
            stream.inAvail = 1;
            int resultVal = stream.flush(0);
            // Code 1 ends the loop before checkResult, which would otherwise report it as an
            // error.
            if (resultVal == 1) {
                break;
            }
            checkResult(stream, resultVal, "inflate");
        }
        // Runs whether the loop stopped on full output, spent input or code 1.
        int resultVal2 = stream.end();
        checkResult(stream, resultVal2, "inflateEnd");
    }

    /**
     * readFully reads exactly compressedSize bytes or throws EOFException. Output bytes the stream
     * never writes stay zero.
     */
    public static byte[] readInflated(DataInput dataInput, int compressedSize, int decompressedSize) throws IOException {
        byte[] compressedData = new byte[compressedSize];
        byte[] decompressedData = new byte[decompressedSize];
        dataInput.readFully(compressedData);
        inflate(compressedData, decompressedData);
        return decompressedData;
    }
}
