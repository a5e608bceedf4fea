/*
 * Builds M3G files in memory for tests. Objects are written one at a time, each between begin and
 * end, into an open section; endSection closes that section into the file, optionally compressed,
 * and toByteArray returns what has been written so far. Object indices count up across all
 * sections, so the value that end returns can be passed to ref in later objects. The value writers
 * need an open object: object is null before the first begin and after every end, so calling them
 * then throws NullPointerException.
 */
package app.tag;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Adler32;
import java.util.zip.Deflater;

/**
 * Writes files in the M3G format (JSR 184): the file identifier, then sections of objects, each
 * object a type byte, a length and its data; all numbers little-endian. Objects are numbered from
 * 1 in the order they are written, the header first.
 */
public final class M3gWriter {

    /**
     * Holds the identifier followed by every closed section, in order.
     */
    private final ByteArrayOutputStream file = new ByteArrayOutputStream();
    /**
     * Collects the objects of the section still open; it is replaced each time endSection runs.
     */
    private ByteArrayOutputStream section = new ByteArrayOutputStream();
    private ByteArrayOutputStream object;
    private int objectType;
    /**
     * The number of objects ended so far; it is also the index of the most recent object, since
     * the first end returns 1.
     */
    private int objects;

    M3gWriter() {
        file.write(new byte[] {(byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A}, 0, 12);
    }

    /** Starts an object of the type; returns its index. */
    M3gWriter begin(int type) {
        // A new begin before end discards the unfinished object, and that object is never counted.
        object = new ByteArrayOutputStream();
        objectType = type;
        return this;
    }

    /** Ends the object and returns its index. */
    int end() {
        // Each object is stored as its type byte, a four-byte length of its body, and then the
        // body.
        section.write(objectType);
        writeInt(section, object.size());
        section.write(object.toByteArray(), 0, object.size());
        object = null;
        // Pre-increment makes indices start at 1: the first object, the header, gets index 1.
        return ++objects;
    }

    /** Closes the section written so far, zlib-compressed or not. */
    M3gWriter endSection(boolean compressed) {
        byte[] data = section.toByteArray();
        byte[] stored = data;
        if (compressed) {
            Deflater deflater = new Deflater();
            deflater.setInput(data);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // deflate fills at most 1024 bytes per call, so the loop runs until the whole stream,
            // trailer included, has been produced.
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer));
            }
            stored = out.toByteArray();
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        whole.write(compressed ? 1 : 0);
        // The 13 bytes are the flag (1), this length (4), the uncompressed length (4) and the
        // checksum (4). For example, 20 stored bytes give a total of 33.
        writeInt(whole, 13 + stored.length);
        writeInt(whole, data.length);
        whole.write(stored, 0, stored.length);
        Adler32 checksum = new Adler32();
        // The Adler32 checksum covers everything written for the section before it: the flag, both
        // lengths and the stored data.
        checksum.update(whole.toByteArray());
        writeInt(whole, (int) checksum.getValue());
        file.write(whole.toByteArray(), 0, whole.size());
        // Starting a fresh buffer keeps objects already written out of the next section, while the
        // object count keeps running.
        section = new ByteArrayOutputStream();
        return this;
    }

    byte[] toByteArray() {
        return file.toByteArray();
    }

    M3gWriter u8(int v) { object.write(v); return this; }
    M3gWriter bool(boolean v) { object.write(v ? 1 : 0); return this; }
    /**
     * The value goes out low byte first; write keeps only the low 8 bits of its argument, so
     * u16(256) writes 0x00 then 0x01.
     */
    M3gWriter u16(int v) { object.write(v); object.write(v >>> 8); return this; }
    M3gWriter i32(int v) { writeInt(object, v); return this; }
    M3gWriter f32(float v) { writeInt(object, Float.floatToIntBits(v)); return this; }
    M3gWriter ref(int index) { return i32(index); }
    /**
     * The colour is written red, green, blue, from the high byte down, whatever the upper byte
     * holds.
     */
    M3gWriter rgb(int rgb) { return u8(rgb >>> 16 & 255).u8(rgb >>> 8 & 255).u8(rgb & 255); }
    /**
     * Alpha comes last, so 0xFFFF0000 is written as FF 00 00 FF.
     */
    M3gWriter rgba(int argb) { return rgb(argb).u8(argb >>> 24 & 255); }
    M3gWriter text(String s) {
        // The string is written as UTF-8 and ended with a zero byte.
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        object.write(b, 0, b.length);
        object.write(0);
        return this;
    }

    /** Object3D: user id, no animation tracks, no user parameters. */
    M3gWriter object3d(int userId) { return i32(userId).i32(0).i32(0); }

    /** Transformable: the component transform (translation, scale 1, no rotation), no matrix. */
    M3gWriter transformable(float x, float y, float z) {
        // The values are written in this order: the flag for a component transform, the
        // translation, the three scale factors, then four floats for a rotation of zero, and false
        // for no general matrix.
        return bool(true).f32(x).f32(y).f32(z).f32(1).f32(1).f32(1).f32(0).f32(0).f32(0).f32(1).bool(false);
    }

    /** Node: rendering and picking on, opaque, every scope, no alignment. */
    M3gWriter node() { return bool(true).bool(true).u8(255).i32(-1).bool(false); }

    /**
     * Writes the four bytes of v lowest first, giving the little-endian order of every length,
     * index and float.
     */
    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >>> 8);
        out.write(v >>> 16);
        out.write(v >>> 24);
    }

    /**
     * A file of one mesh: a triangle of three vertices (16-bit positions, scale 1/256, bias 0)
     * with one submesh whose appearance has a material of the diffuse colour, the mesh in a group
     * with user id 7 placed at (1, 2, 3). The header section is stored and the object section
     * zlib-compressed.
     */
    public static byte[] triangle(int diffuse) {
        // With a scale of 1/256, the positions 0 and 256 span one unit, so the triangle's corners
        // are (0,0,0), (1,0,0) and (0,1,0).
        return mesh(diffuse, new int[] {0, 0, 0, 256, 0, 0, 0, 256, 0}, null, 7, 1, 2, 3);
    }

    /**
     * A file of one mesh of the positions (x, y, z in 1/256 units) drawn as one triangle strip,
     * through the indices or, with none, the vertices in order; the mesh in a group with the user
     * id placed at (x, y, z).
     */
    static byte[] mesh(int diffuse, int[] xyz, int[] strip, int userId, float x, float y, float z) {
        M3gWriter w = new M3gWriter();
        // The header is the only object in the first section, and it takes index 1.
        w.begin(0).u8(1).u8(0).bool(false).i32(0).i32(0).text("test").end();
        w.endSection(false);
        // The vertex count is the number of coordinates over three: nine values give three
        // vertices.
        int count = xyz.length / 3;
        // Type 20 holds the positions: after its leading bytes comes the vertex count, then every
        // coordinate as 16 bits.
        w.begin(20).object3d(0).u8(2).u8(3).u8(0).u16(count);
        for (int v : xyz) {
            w.u16(v);
        }
        // Indices follow the order of the ends: positions 2, vertex buffer 3, index buffer 4,
        // material 5, appearance 6, mesh 7, group 8.
        int positions = w.end();
        // The vertex buffer refers to the positions and applies bias 0 and scale 1/256; a
        // reference of 0 leaves a slot empty.
        int vertices = w.begin(21).object3d(0).rgba(0xFFFFFFFF).ref(positions).f32(0).f32(0).f32(0).f32(1f / 256)
                .ref(0).ref(0).i32(0).end();
        w.begin(11).object3d(0);
        // Without indices, the strip is given as start index 0, one strip, and the full vertex
        // count as its length.
        if (strip == null) {
            w.u8(0).i32(0).i32(1).i32(count);
        } else {
            // With indices, the form byte 130 is followed by the index count and each index as 16
            // bits, then one strip whose length is the index count.
            w.u8(130).i32(strip.length);
            for (int i : strip) {
                w.u16(i);
            }
            w.i32(1).i32(strip.length);
        }
        int indices = w.end();
        // The material has ambient 0x333333 and the given diffuse colour; the specular and
        // emissive colours and the shininess are zero.
        int material = w.begin(13).object3d(0).rgb(0x333333).rgba(diffuse).rgb(0).rgb(0).f32(0).bool(false).end();
        int appearance = w.begin(3).object3d(0).u8(0).ref(0).ref(0).ref(0).ref(material).i32(0).end();
        // The mesh refers to the vertex buffer and has one submesh, made of the index buffer and
        // the appearance.
        int mesh = w.begin(14).object3d(0).transformable(0, 0, 0).node().ref(vertices).i32(1).ref(indices).ref(appearance)
                .end();
        // The group carries the user id and the placement, and it holds the mesh as its only
        // child.
        w.begin(9).object3d(userId).transformable(x, y, z).node().i32(1).ref(mesh).end();
        // Only the object section is compressed, so a reader must handle both a stored section and
        // a compressed one.
        w.endSection(true);
        return w.toByteArray();
    }
}
