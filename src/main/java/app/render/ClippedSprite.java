/*
 * Draws a rectangular part of a texture through a SpriteMesh, where a negative clip width or
 * height mirrors that axis. setSource and clipTo both lead into applyClip. applyClip fits each
 * axis into the texture with computeClipRange, swaps the held texture through RefUtil, stores the
 * clip and rebuilds the mesh. applyValue lets parameter 20 set the clip from a float array.
 */
package app.render;

import app.geom.Transform;
import app.graphics.DrawContext;
import app.graphics.NodeRenderer;
import app.loader.AbstractBinaryLoader;
import app.log.Diagnostics;
import app.math.MathUtil;
import app.scene3.Stage;
import gui.element.Texture;
import java.io.DataInput;
import java.io.IOException;
import render.SpriteMesh;
import ui.ref.RefUtil;

public class ClippedSprite extends Node3D implements NodeRenderer {
    /**
     * Shared by every instance as scratch space. Slots 0 to 3 hold the x axis (draw offset, draw
     * span, source start, source span) and slots 4 to 7 hold the y axis. The contents are only
     * valid until the next applyClip.
     */
    private static final int[] clipBuffer = new int[8];
    private boolean scaleToSource;
    private Texture source;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private SpriteMesh drawer;

    public ClippedSprite(ClippedSprite copy) {
        super(copy);
        this.scaleToSource = copy.scaleToSource;
        this.source = copy.source;
        this.clipX = copy.clipX;
        this.clipY = copy.clipY;
        this.clipWidth = copy.clipWidth;
        this.clipHeight = copy.clipHeight;
        // The mesh is duplicated through its copy(), but the texture reference is assigned
        // directly rather than through RefUtil.replaceItem as applyClip does.
        this.drawer = (SpriteMesh) copy.drawer.copy();
    }

    protected ClippedSprite(Stage host) {
        this(host, false, null, null);
    }

    public ClippedSprite(Stage host, boolean scaleByTexture, Texture sourceTex, ParentElement clip) {
        super(host, 401);
        this.scaleToSource = scaleByTexture;
        this.drawer = this.getEnvironment().createDefaultSampler();
        if (sourceTex != null) {
            this.setSource(sourceTex);
        }

        // This runs even when clip is null, in which case null is passed through replaceItem into
        // the mesh group.
        this.setClipShape(clip);
    }

    // Fits a signed span starting at clipPos into [0, texSize) and writes
    // draw offset, draw span, source start and source span at offset.
    private static void computeClipRange(int texSize, int clipPos, int clipSpan, boolean reversed, boolean windowMode, int[] buffer, int offset) {
        int absSpan = Math.abs(clipSpan);
        int drawPos = -absSpan / 2;
        int borderBefore = 0;
        int borderAfter = 0;
        int visibleSpan;
        if (clipPos < 0) {
            borderBefore = 0 - clipPos;
            visibleSpan = clipPos + absSpan;
            clipPos = 0;
        } else {
            visibleSpan = absSpan;
        }

        int posEnd = clipPos + visibleSpan;
        if (posEnd > texSize) {
            borderAfter = posEnd - texSize + borderAfter;
            visibleSpan -= borderAfter;
        }

        // Example: texSize 100, clipPos -10, clipSpan 40, not reversed, no window mode. absSpan is
        // 40 and drawPos starts at -20. borderBefore becomes 10, visibleSpan 30 and clipPos 0.
        // posEnd 30 fits, and drawPos becomes -10, so the buffer gets -10, 30, 0, 30.
        if (borderBefore != 0 && !reversed) {
            drawPos += borderBefore;
        }

        // On a reversed axis the shift comes from the trimmed far edge, not the near one.
        if (borderAfter != 0 && reversed) {
            drawPos += borderAfter;
        }

        int resultSpan;
        // Window mode stretches the draw values by texSize/absSpan. Example: texSize 100, clipPos
        // 0, span 50 gives drawPos -25*100/50 = -50 and resultSpan 50*100/50 = 100.
        if (windowMode) {
            resultSpan = visibleSpan * texSize / absSpan;
            drawPos = drawPos * texSize / absSpan;
        } else {
            resultSpan = visibleSpan;
        }

        buffer[offset + 0] = drawPos;
        buffer[offset + 1] = resultSpan;
        buffer[offset + 2] = clipPos;
        buffer[offset + 3] = visibleSpan;
    }

    private void applyClip(Texture source, int cx, int cy, int cw, int ch) {
        boolean invertX = false;
        boolean invertY = false;
        int orientation = 0;
        // The sign of each span picks the orientation code passed to the mesh, while
        // computeClipRange works on the magnitudes through Math.abs.
        if (cw < 0 && ch < 0) {
            orientation = 2;
            invertX = true;
            invertY = true;
        } else if (cw < 0) {
            orientation = 4;
            invertX = true;
        } else if (ch < 0) {
            orientation = 6;
            invertY = true;
        }

        int texW = source.getWidth();
        int texH = source.getHeight();
        boolean applyFactor = this.scaleToSource;
        int[] clipData = clipBuffer;
        computeClipRange(texW, cx, cw, invertX, applyFactor, clipData, 0);
        computeClipRange(texH, cy, ch, invertY, this.scaleToSource, clipData, 4);
        // The clip fields store the spans exactly as passed, signs included, not the trimmed
        // values from clipData.
        this.source = (Texture) RefUtil.replaceItem(this, source, this.source);
        this.clipX = cx;
        this.clipY = cy;
        this.clipWidth = cw;
        this.clipHeight = ch;
        // Buffers are cleared first, as setSize also does, so each clip rebuilds the mesh from
        // empty.
        this.drawer.resetBuffers();
        // Arguments are the source start for x and y, then the source spans, then the orientation,
        // then the draw offsets for x and y, then the draw spans.
        this.drawer
                .apply(
                        source,
                        clipData[2],
                        clipData[6],
                        clipData[3],
                        clipData[7],
                        orientation,
                        clipData[0],
                        clipData[4],
                        clipData[1],
                        clipData[5],
                        0.0F,
                        0.0F,
                        null
                );
    }

    @Override
    public boolean applyValue(int param, float[] data) {
        boolean result = super.applyValue(param, data);
        // Parameter 20 is handled only when the superclass did not take it. A two-value array
        // keeps the full texture size, while four values set width and height, which keep their
        // sign for mirroring.
        if (!result && param == 20) {
            int cx = (int)data[0];
            int cy = (int)data[1];
            int cw = this.source.getWidth();
            int ch = this.source.getHeight();
            if (data.length == 4) {
                // Spans are clamped to plus or minus the texture size; for example, a width of
                // -100 on a texture 64 wide becomes -64.
                cw = MathUtil.clampInt((int)data[2], -cw, cw);
                ch = MathUtil.clampInt((int)data[3], -ch, ch);
            }

            this.clipTo(cx, cy, cw, ch);
            result = true;
        }

        return result;
    }

    public ParentElement getClip() {
        return this.drawer.getGroup();
    }

    @Override
    public Object copy() {
        return new ClippedSprite(this);
    }

    public void setClipShape(ParentElement shape) {
        ParentElement oldShape = this.drawer.getGroup();
        this.drawer.setGroup((ParentElement) RefUtil.replaceItem(this, shape, oldShape));
    }

    public void clipTo(int x, int y, int w, int h) {
        this.applyClip(this.source, x, y, w, h);
    }

    public void setSize(int w, int h) {
        // Builds a centered quad twice the given size on each axis; for example, w 10 spans -10 to
        // 10. The clip fields and the texture are left as they were.
        float fw = w * 2.0F;
        float fh = h * 2.0F;
        this.drawer.resetBuffers();
        this.drawer.addQuad(-fw / 2.0F, -fh / 2.0F, fw / 2.0F, fh / 2.0F);
    }

    public void setSource(Texture tex) {
        // A new texture is shown in full: clip origin 0,0 with the texture's own width and height.
        this.applyClip(tex, 0, 0, tex.getWidth(), tex.getHeight());
    }

    public void setScaleToSource(boolean enabled) {
        this.scaleToSource = enabled;
    }

    @Override
    public void renderTo(DrawContext surf, Transform trans, int flags) {
        Diagnostics.failWithMessage("SpriteJMES", "draw", "Added when VecF3D moved away from arrays.  This code is old and most likely broken!!");
    }

    @Override
    public void readFrom(DataInput in, AbstractBinaryLoader loader) throws IOException {
        super.readFrom(in, loader);
        loader.convertItem(401, this, in);
    }
}
