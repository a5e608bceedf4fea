/*
 * Wraps the Android system trace. Sections are kept per thread, so push and pop must pair up on
 * the same thread.
 */
package tracing;

/**
 * Marks traced sections in the system trace; sections nest, so each push needs its pop.
 */
final class Trace {
    private Trace() {
    }

    /** Opens a section named after the component being created. */
    static void push(String name) {
        // Begins a trace section on the calling thread.
        android.os.Trace.beginSection(name);
    }

    /** Closes the section opened last. */
    static void pop() {
        // Ends the section most recently begun on this thread, whatever name it had.
        android.os.Trace.endSection();
    }
}
