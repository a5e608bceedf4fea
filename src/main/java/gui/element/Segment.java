/*
 * A scene node that only stores two endpoints. setEndpoints writes them and the getters read them,
 * and no layout or redraw is started here. The copy constructor carries the endpoints so that a
 * copied segment lies on the same line.
 */
package gui.element;

import app.scene3.SceneNode;
import app.scene3.Stage;

/**
 * A scene node standing for a straight line between two points, such as an edge of an edited
 * polygon.
 */
public class Segment extends SceneNode {
    private float x1;
    private float y1;
    private float x2;
    private float y2;

    public Segment(Stage stage, int type) {
        super(stage, type);
    }

    protected Segment(Segment other) {
        super(other);
        // The endpoints are copied after the node copy so that copy() yields a Segment on the same
        // line.
        this.x1 = other.x1;
        this.y1 = other.y1;
        this.x2 = other.x2;
        this.y2 = other.y2;
    }

    @Override
    public Object copy() {
        return new Segment(this);
    }

    /** Moves the line to run from (x1, y1) to (x2, y2). */
    public void setEndpoints(float x1, float y1, float x2, float y2) {
        // Coordinates are stored as given, and nothing orders the two ends, so (x1, y1) may be
        // either end of the line.
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public final float getX1() {
        return x1;
    }

    public final float getY1() {
        return y1;
    }

    public final float getX2() {
        return x2;
    }

    public final float getY2() {
        return y2;
    }
}
