/*
 * A plain holder with two public fields, set directly, with no checks or methods.
 */
package app.render;

/**
 * Names the light whose matrix a renderer is to store, and the light slot to store it in.
 */
public class MatrixBinding {

    public Transform2D owner;
    public int index;
}
