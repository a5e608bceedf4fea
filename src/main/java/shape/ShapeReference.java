/*
 * Declares one accessor for a shape id.
 */
package shape;

/**
 * Something that refers to a shape by id; the id is null when there is none.
 */
public interface ShapeReference {
    String getShapeID();
}
