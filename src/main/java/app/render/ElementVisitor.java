/*
 * Walks render objects and hands their parent elements to a hook. A MorphMesh gives each attribute
 * set, from 0 to its part count minus one. A ClippedSprite gives its clip. Any other value is
 * ignored, and process always returns 0.
 */
package app.render;

import app.util.Processor;

public abstract class ElementVisitor extends Processor {
    private final RenderPipeline owner;

    protected ElementVisitor(RenderPipeline owner) {
        this.owner = owner;
    }

    @Override
    public int process(Object val) {
        if (val instanceof MorphMesh) {
            MorphMesh mesh = (MorphMesh) val;
            int count = mesh.getPartCount();
            for (int i = 0; i < count; i++) {
                visitElement(mesh.getAttributeSet(i));
            }
        } else if (val instanceof ClippedSprite) {
            visitElement(((ClippedSprite) val).getClip());
        }
        return 0;
    }

    /**
     * Does nothing here; subclasses override it to act on each element that process finds.
     */
    public void visitElement(ParentElement element) {
    }
}
