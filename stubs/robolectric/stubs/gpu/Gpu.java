package stubs.gpu;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the GPU under Robolectric (which has none): the state the GLES20 and EGL
 * stand-ins keep. It hands out object ids, keeps the uniform and attribute locations the engine
 * reads back, and counts the draw calls of each frame. It draws nothing.
 */
public final class Gpu {

    private static int nextId = 1;
    private static final Map<Integer, Map<String, Integer>> locations = new HashMap<>();
    private static int drawCalls;
    private static int lastFrameDrawCalls;
    private static int frames;

    private Gpu() {
    }

    static synchronized int newId() {
        return nextId++;
    }

    /** The location of a uniform or attribute of a program; each name gets its own. */
    static synchronized int location(int program, String name) {
        Map<String, Integer> names = locations.computeIfAbsent(program, p -> new HashMap<>());
        Integer location = names.get(name);
        if (location == null) {
            location = names.size();
            names.put(name, location);
        }
        return location;
    }

    static synchronized void draw() {
        drawCalls++;
    }

    /** Ends a frame: its draw calls become the last frame's. */
    static synchronized void swap() {
        lastFrameDrawCalls = drawCalls;
        drawCalls = 0;
        frames++;
    }

    public static synchronized int lastFrameDrawCalls() {
        return lastFrameDrawCalls;
    }

    public static synchronized int frames() {
        return frames;
    }
}
