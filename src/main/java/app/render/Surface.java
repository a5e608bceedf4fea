/*
 * Holds two shared Converter instances, told apart only by the number passed to Converter. The
 * class cannot be instantiated.
 */
package app.render;

import app.arrays.Converter;

/**
 * How vertex data of one type is converted to another.
 */
public final class Surface {

    private Surface() {
    }

    /**
     * Byte data of 2D arrays (colours, normals): converted as normalised values.
     */
    public static final Converter CONVERSION_HINT_2D = new Converter(1);

    /**
     * Data converted to or from 16.16 fixed point (type 66) with only whole bytes moved.
     */
    public static final Converter CONVERSION_HINT_BYTES_ONLY = new Converter(2);
}
