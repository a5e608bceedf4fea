package shapes;

/**
 * A store of shapes that level data can name in its header.
 */
public interface ShapeStore {
}
