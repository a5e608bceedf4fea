/*
 * Turns the text of anchor and transform attributes into the int codes the sprite code uses. Both
 * parsers take the value as a plain number when it starts with a digit. Otherwise they read names
 * and throw IllegalArgumentException for one they do not know.
 */
package app.zenvario;

/**
 * Reads the anchor and transform attributes of sprite animation XML.
 */
final class RenderContext {
    /**
     * A transform's code is its index in this array, so the order must not change: ROT90 is 5 and
     * MIRROR is 2.
     */
    private static final String[] transformNames =
    {
        "NONE", "MIRROR_ROT180", "MIRROR", "ROT180", "MIRROR_ROT270", "ROT90", "ROT270", "MIRROR_ROT90",
    };

    private RenderContext() {
    }

    /**
     * Returns the alignment code of an anchor such as "HCENTER|BOTTOM" (LEFT 1, RIGHT 2,
     * HCENTER 4, TOP 8, BOTTOM 16, VCENTER 32, as AlignmentUtil reads them), or of a number.
     * An axis left out anchors at its minimum.
     */
    static int parseAnchor(String value) {
        // An empty value throws at charAt(0) before any name is read.
        if (Character.isDigit(value.charAt(0))) {
            return Integer.parseInt(value);
        }
        int code = 0;
        int start = 0;
        // Each pass reads the part up to the next '|' or the end of the value, so "HCENTER|BOTTOM"
        // adds 4 and then 16, giving 20.
        while (start <= value.length()) {
            int end = value.indexOf('|', start);
            if (end == -1) {
                end = value.length();
            }
            String part = value.substring(start, end).trim();
            if (part.equals("LEFT")) {
                code |= 1;
            } else if (part.equals("RIGHT")) {
                code |= 2;
            } else if (part.equals("HCENTER")) {
                code |= 4;
            } else if (part.equals("TOP")) {
                code |= 8;
            } else if (part.equals("BOTTOM")) {
                code |= 16;
            } else if (part.equals("VCENTER")) {
                code |= 32;
            } else {
                throw new IllegalArgumentException("RenderContext.parseAnchor(): Invalid anchor - " + value);
            }
            start = end + 1;
        }
        // Bits 1, 2 and 4 belong to the horizontal axis and 8, 16 and 32 to the vertical one, so
        // "BOTTOM" alone gets LEFT added and becomes 17.
        if ((code & 7) == 0) {
            code |= 1;
        }
        if ((code & 56) == 0) {
            code |= 8;
        }
        return code;
    }

    /**
     * Returns the transform code (see app.graphics.Transforms) of a name such as "ROT90" or
     * "TRANS_MIRROR", or of a number.
     */
    static int parseTransform(String value) {
        if (Character.isDigit(value.charAt(0))) {
            return Integer.parseInt(value);
        }
        // The TRANS_ prefix is dropped, so "TRANS_ROT90" and "ROT90" both give 5.
        String name = value.startsWith("TRANS_") ? value.substring(6) : value;
        for (int i = 0; i < transformNames.length; i++) {
            if (transformNames[i].equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("RenderContext.parseTransform(): Invalid transform - " + value);
    }
}
