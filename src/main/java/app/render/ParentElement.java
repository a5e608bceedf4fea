/*
 * Abstract group element (type 412) that holds textured shapes in fixed slots. The slot array is
 * created on first setChild, sized to the surface renderer's texture-unit limit. childCount tracks
 * non-null slots. setChild keeps that count and hands reference upkeep to RefUtil. Equality,
 * handler lookup, measuring and teardown all walk the same slots.
 */
package app.render;

import java.io.DataInput;
import java.io.IOException;

import app.loader.AbstractBinaryLoader;
import app.util.ComparisonUtil;

import app.algo.IndexMath;

import gui.element.Texture;

import ui.ref.RefUtil;

public abstract class ParentElement extends CountedNode {
    protected TexturedShape[] children;
    protected int childCount;
    protected int drawOrder = 0;

    /**
     * Builds a fresh slot array of the same length; RefUtil.retainAll fills it from the template's
     * children for this owner. The count and draw order are copied as they are.
     */
    protected ParentElement(ParentElement template) {
        super(template);
        this.childCount = template.childCount;
        if (template.children != null) {
            this.children = new TexturedShape[template.children.length];
            RefUtil.retainAll(this, template.children, this.children);
        }
        this.drawOrder = template.drawOrder;
    }

    protected ParentElement(RenderPipeline pipeline) {
        super(pipeline, 412);
    }

    @Override
    public boolean hasHandler() {
        if (super.hasHandler()) {
            return true;
        }
        if (childCount > 0) {
            for (int i = 0; i < children.length; i++) {
                CountedNode child = children[i];
                if (child != null && child.hasHandler()) {
                    return true;
                }
            }
        }
        return false;
    }

    public abstract void refresh();

    public abstract int indexOfType(int typeCode);

    public final int getChildCount() {
        return childCount;
    }

    public final TexturedShape getChild(int index) {
        // Returns null when there is no slot array or the index is past its end.
        return children != null && index < children.length ? children[index] : null;
    }

    public abstract void render(Renderer3D renderer, int pass);

    public abstract boolean needsUpdate();

    /**
     * Two groups match when both have no slots, or when they have equal counts and equal draw
     * orders. In the second case each slot must hold the same object or a pair that
     * ComparisonUtil.isEqual accepts. If exactly one side has slots, the groups differ.
     */
    public boolean hasSameChildren(ParentElement other) {
        if (children == null || other.children == null) {
            if (children != null || other.children != null) {
                return false;
            }
        } else {
            if (childCount != other.childCount) {
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                TexturedShape s1 = children[i];
                TexturedShape s2 = other.children[i];
                if (s1 != s2 && !ComparisonUtil.isEqual(s1, s2)) {
                    return false;
                }
            }
        }
        return (drawOrder == other.drawOrder);
    }

    public abstract void setParam(int index, float value);

    /**
     * Resetting the weight means setting float parameter 7 to 0.
     */
    public void resetWeight() {
        setParam(7, 0);
    }

    public void setDrawOrder(int order) {
        this.drawOrder = order;
    }

    public abstract void setIntParam(int index, int value);

    /**
     * Filling an empty slot raises childCount and emptying a full one lowers it. Replacing one
     * shape with another leaves the count unchanged, and null over null changes nothing.
     */
    public void setChild(int index, TexturedShape child) {
        if (children == null) {
            children = new TexturedShape[getSurfaceRenderer().getMaxTextureUnits()];
        }
        if (child == null) {
            if (children[index] != null) {
                childCount--;
            }
        } else {
            if (children[index] == null) {
                childCount++;
            }
        }
        children[index] = (TexturedShape) RefUtil.replaceItem(this, child, children[index]);
    }

    /**
     * Always uses slot 0 and returns the state set the pipeline created for the texture.
     */
    public TexturedShape createChild(Texture tex) {
        TexturedShape set = getPipeline().createStateSet(tex);
        setChild(0, set);
        return set;
    }

    public TexturedShape createChildAndReset(Texture tex) {
        TexturedShape set = createChild(tex);
        resetWeight();
        return set;
    }

    @Override
    public int measure(int flags) {
        // Returns the smaller of the base measure and IndexMath.minAt over the slots.
        int v = super.measure(flags);
        if (children != null) {
            int mask = IndexMath.minAt(children, flags);
            v = Math.min(v, mask);
        }
        return v;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (childCount > 0) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) {
                    setChild(i, null);
                }
            }
        }
    }

    @Override
    public void readFrom(DataInput in, AbstractBinaryLoader loader) throws IOException {
        super.readFrom(in, loader);
        // Reads the base fields first, then passes type 412 to the loader for this element's own
        // data.
        loader.convertItem(412, this, in);
    }
}
