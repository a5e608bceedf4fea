/*
 * Base for shapes drawn as one primitive over the shape rectangle in the current draw mode; both
 * constructors hand their setup to the attribute base class.
 */
package gui.element;

import app.geometry.Rectangle;
import app.graphics.Entity;

public abstract class AbstractShape extends AttributeData {

    @Override
    public void drawShape(int instance)  {
        Rectangle p = shapeRect;
        drawPrimitive(instance, drawMode, p.minX, p.minY, p.maxX, p.maxY, 0, 0);
    }

    public AbstractShape(AbstractShape source) {
        super(source);
    }

    public AbstractShape(Entity dst, int boolFlag) {
        super(dst, 117, 0, boolFlag);
        setAttributeFlags(2, 4);
    }

}
