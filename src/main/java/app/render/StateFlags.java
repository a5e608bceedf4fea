/*
 * Constants only. A state hash is formed by OR-ing these bits, with the light count shifted left
 * by LIGHT_COUNT_SHIFT.
 */
package app.render;

/**
 * Bits of a renderer's state hash that select a shader program. Bits 1, 2 and 4 are vertex
 * normals, vertex colours and bound lights; shaderMask holds the textured units (16 and 32) and
 * fog (64). The light count is kept from bit 12 on.
 */
public class StateFlags {

    public static final int NORMALS = 1;
    public static final int COLORS = 2;
    public static final int LIGHTS = 4;
    public static final int TEXTURE0 = 16;
    public static final int FOG = 64;
    public static final int LIGHT_COUNT_SHIFT = 12;

    /**
     * Bit 32, the second texture unit, has no constant of its own and appears only in this mask.
     */
    public static final int shaderMask = 16 | 32 | FOG;
}
