/*
 * A text element that keeps its characters in a reusable char buffer and, through an attached
 * Color renderer, lays them out into glyph indices and positions for renderTo to draw. Text comes
 * in through setText, setTextBuffer or setNumber, or is generated by a DefaultFont format from the
 * wrap width. Each change calls invalidateLayout. layoutAll clears the glyph arrays when there is
 * no text or no renderer, and otherwise runs layoutText. The two static scratch objects are shared
 * by every instance.
 */
package gui.element;

import app.geom.Transform;
import app.geometry.BoundingBox;
import app.graphics.DrawContext;
import app.graphics.NodeRenderer;
import app.text2.Strings;
import app.vecmath.Vector3;
import app.util.ArrayUtil;
import font.render.Color;
import font.render.FontSink;
import text.DefaultFont;

public class TextElement extends Material
    implements NodeRenderer, FontSink {

    /**
     * Reused by every setNumber call; setTextBuffer copies its characters into chars before the
     * call returns.
     */
    private static StringBuffer sharedBuilder = new StringBuffer();
    /**
     * Scratch vector that carries extentX and extentY into computePositions, refilled on each
     * layout.
     */
    private static final Vector3 sharedMetrics = new Vector3();

    protected Color renderer;
    private char chars[];
    private int length;
    protected int glyphIndices[];
    private float positions[];
    private int flags;
    private DefaultFont format;
    private int layoutWidth;

    /**
     * Replaces the buffer without keeping its old contents; callers overwrite the prefix they use.
     */
    protected void allocateChars(int length) {
        chars = new char[length];
    }

    public final void setNumber(int value) {
        sharedBuilder.setLength(0);
        sharedBuilder.append(value);
        setTextBuffer(sharedBuilder);
    }

    public void setText(String text) {
        if (text == null) {
            // Null counts as empty: length becomes 0 and the existing buffer is kept.
            length = 0;
            ensureCapacity(0);
        } else {
            length = text.length();
            ensureCapacity(length);
            if (length > 0) {
                // Only the first length chars are meaningful. A buffer of capacity 10 may hold
                // "abc" with stale chars after it.
                text.getChars(0, length, chars, 0);
            }
        }
        invalidateLayout();
    }

    public void setTextBuffer(StringBuffer text) {
        if (text == null) {
            length = 0;
            ensureCapacity(0);
        } else {
            length = text.length();
            // An empty buffer leaves the capacity and the stale chars as they are, with length 0.
            if (length > 0) {
                ensureCapacity(length);
                Strings.fillChars(text, 0, length, chars, 0);
            }
        }
        invalidateLayout();
    }

    @Override
    public void updateText() {
        if (renderer != null) {
            DefaultFont f = getFormat();
            if (f != null) {
                // With a format, the renderer's glyph receives the format itself. Without one it
                // receives the raw characters, and nothing when the text is empty.
                renderer.getGlyph().accept(f);
            } else {
                if (length > 0) {
                    renderer.getGlyph().appendText(chars, 0, length);
                }
            }
        }
    }

    public int getFormatLength() {
        DefaultFont f = format;
        // Without a format the length counts as one.
        return f == null ? 1 : f.count();
    }

    protected final int getCharCapacity() {
        return chars == null ? 0 : chars.length;
    }

    public final void ensureCapacity(int requiredCount) {
        // Grows only: a request of 0 or less changes nothing. Capacity 8 with a request of 12
        // allocates a fresh 12-char array and drops the old contents, which is why the callers
        // copy their text afterwards.
        if (requiredCount > 0) {
            if (chars == null || chars.length < requiredCount) {
                allocateChars(requiredCount);
            }
        }
    }

    @Override
    protected BoundingBox layoutAll(BoundingBox def, BoundingBox result) {
        // Returns null and clears both arrays, so renderTo draws nothing and getGlyphCount gives
        // 0.
        if (length == 0 || renderer == null) {
            glyphIndices = null;
            positions = null;
        } else {
            layoutText(def, result);
            // Unless hasStateFlags(4, 4) holds, the result box is mirrored after layout.
            if (!hasStateFlags(4, 4)) {
                result.mirror();
            }
            return result;
        }
        return null;
    }

    protected BoundingBox layoutText(BoundingBox bounds, BoundingBox output) {
        // Flag 32 of group 3 becomes the append argument. Flag 16, the same bit read by isAutoSize
        // and set by setActive, decides whether the bounds are passed to glyph computation or
        // null.
        boolean append = hasStateFlags(3, 32);
        boolean auto = hasStateFlags(3, 16);
        Color r = renderer;
        char chars[] = this.chars;
        int length = this.length;
        // The previous index array is handed to the renderer for reuse.
        int reuse[] = this.glyphIndices;
        if (auto) {
            this.glyphIndices = r.computeGlyphIndices(
                chars, length, reuse, bounds, append);
        } else {
            this.glyphIndices = r.computeGlyphIndices(
                chars, length, reuse, null, append);
        }
        Vector3 sharedMetrics = TextElement.sharedMetrics;
        // The base class's extentX and extentY go into the shared vector before positions are
        // computed.
        sharedMetrics.x = extentX;
        sharedMetrics.y = extentY;
        this.positions = renderer.computePositions(
            this.chars, glyphIndices, this.positions,
            sharedMetrics, this.flags, output);
        return output;
    }

    public final int getGlyphCount() {
        int indices[] = glyphIndices;
        // Indices come in pairs, so 10 entries give 5 glyphs.
        return indices == null ? 0 : (indices.length / 2);
    }

    /** The number of lines of the last layout; 0 before one. */
    public final int getLineCount() {
        int indices[] = glyphIndices;
        // The last entry holds the last line number counted from zero: a final value of 2 means 3
        // lines.
        return indices == null || indices.length == 0 ? 0 : indices[indices.length - 1] + 1;
    }

    public final Color getRenderer() {
        return renderer;
    }

    @Override
    public void renderTo(DrawContext drawContext, Transform matrix, int alpha) {
        int indices[] = glyphIndices;
        // Nothing is drawn until a layout has produced indices.
        if (indices != null) {
            BoundingBox bbox = getBounds();
            float originX = bbox.minX + matrix.getTranslationAxis(0);
            float originY = bbox.minY + matrix.getTranslationAxis(1);
            drawContext.setColor(getColor(), alpha);
            renderer.drawGlyphs(drawContext, chars, indices, positions,
                bbox, alpha, originX, originY, extentX, extentY);
        }
    }

    public final void setStyle(DefaultFont format, Color renderer) {
        // Passing -1 keeps the current alignment.
        configure(format, renderer, -1);
    }

    public final boolean isAutoSize() {
        return hasStateFlags(3, 16);
    }

    @Override
    public void setActive(boolean value) {
        setStateFlag(3, 16, value);
    }

    public final void configure(DefaultFont format, Color renderer, int align) {
        attachTo(renderer);
        setFormat(format);
        if (align != -1) {
            setAlignment(align);
        }
    }

    @Override
    public final DefaultFont getFormat() {
        return format;
    }

    @Override
    public final int getWrapWidth() {
        return layoutWidth;
    }

    @Override
    public final void setFormat(DefaultFont format) {
        this.format = format;
        // A new format resets the wrap width to 0, which regenerates the text from that format.
        setWrapWidth(0);
    }

    @Override
    public void setWrapWidth(int width) {
        StringBuffer sb;
        this.layoutWidth = width;
        if (format != null) {
            // The borrowed buffer is popped only after setTextBuffer has copied its characters
            // into chars.
            sb = Strings.borrowBuffer();
            format.formatValue(sb, width);
            setTextBuffer(sb);
            Strings.popBuffer();
        }
    }

    @Override
    public void attachTo(Color renderer) {
        this.renderer = renderer;
        invalidateLayout();
    }

    @Override
    public Object copy() {
        return new TextElement(this);
    }

    protected TextElement(TextElement source) {
        super(source);
        // The arrays are cloned so that a later layout of the copy does not write into the
        // source's arrays, while the renderer is shared. format and layoutWidth keep their
        // defaults in the copy.
        chars = (char[]) ArrayUtil.cloneArray(source.chars);
        length = source.length;
        glyphIndices = (int[]) ArrayUtil.cloneArray(source.glyphIndices);
        renderer = source.renderer;
        positions = (float[]) ArrayUtil.cloneArray(source.positions);
        flags = source.flags;
    }

    protected TextElement(ImageLoaderBase loader, int type, int drawCh, int skipCh) {
        super(loader, type, drawCh, skipCh);
        setStateFlags(2, 260);
        // 48 covers both bits that layoutText reads from group 3: 16 for auto-size and 32 for
        // append.
        setStateFlags(3, 48);
        setAlignment(36);
    }

}
