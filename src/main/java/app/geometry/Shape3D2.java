/*
 * Abstract Shape3D subclass that adds no members; Sphere3D extends it.
 */
package app.geometry;

public abstract class Shape3D2 extends Shape3D {
}
