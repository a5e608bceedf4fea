package stubs.gpu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import javax.microedition.khronos.egl.EGL;

/**
 * Stand-in for the GPU under Robolectric (which has none): the state the GLES20 and EGL
 * stand-ins keep. It hands out object ids, keeps the uniform and attribute locations the engine
 * reads back (names the program's shader sources do not declare have none, -1, as on a GPU), and
 * counts the draw calls of each frame. It draws nothing.
 */
public final class Gpu {

    private static final Egl EGL = new Egl();
    private static int nextId = 1;
    private static final Map<Integer, Map<String, Integer>> locations = new HashMap<>();
    private static final Map<Integer, String> sources = new HashMap<>();
    private static final Map<Integer, List<Integer>> attached = new HashMap<>();
    private static int drawCalls;
    private static int lastFrameDrawCalls;
    private static int frames;

    private Gpu() {
    }

    /** The stand-in EGL, which EGLContext.getEGL() hands out. */
    public static EGL egl() {
        return EGL;
    }

    static synchronized int newId() {
        return nextId++;
    }

    static synchronized void source(int shader, String text) {
        sources.put(shader, text);
    }

    static synchronized void attach(int program, int shader) {
        attached.computeIfAbsent(program, p -> new ArrayList<>()).add(shader);
    }

    /** True when a shader attached to the program names the uniform or attribute. */
    private static boolean declared(int program, String name) {
        // Any whole-word match counts, even one in a comment or a local variable's name, whereas a
        // GPU also gives -1 for names that are declared but optimized away.
        Pattern word = Pattern.compile("\\b" + Pattern.quote(name) + "\\b");
        for (int shader : attached.getOrDefault(program, new ArrayList<>())) {
            String text = sources.get(shader);
            if (text != null && word.matcher(text).find()) {
                return true;
            }
        }
        return false;
    }

    /** The location of a uniform or attribute of a program (each name its own), or -1. */
    static synchronized int location(int program, String name) {
        if (!declared(program, name)) {
            return -1;
        }
        Map<String, Integer> names = locations.computeIfAbsent(program, p -> new HashMap<>());
        Integer location = names.get(name);
        if (location == null) {
            // Numbered by first query per program, uniforms and attributes together: the first
            // name asked gets 0, the next 1, whereas a GPU numbers the two kinds apart and fixes
            // them at link.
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
